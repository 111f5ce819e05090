// Stand-in for Minecraft's ChatFormatting: the chat colours and text styles the project names.
package net.minecraft;

public enum ChatFormatting {
    BLACK('0', 0x000000),
    DARK_GRAY('8', 0x555555),
    GRAY('7', 0xAAAAAA),
    WHITE('f', 0xFFFFFF),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    YELLOW('e', 0xFFFF55),
    GOLD('6', 0xFFAA00),
    BOLD('l', null),
    ITALIC('o', null),
    UNDERLINE('n', null),
    RESET('r', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    public boolean isColor() {
        return color != null;
    }

    public Integer getColor() {
        return color;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
