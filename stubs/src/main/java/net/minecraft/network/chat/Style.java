// Stand-in for Minecraft's chat Style: the colour and underline a component is drawn with. Click and
// hover actions are accepted but not kept, since the host has no chat window to click.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, false);

    private final TextColor color;
    private final boolean underlined;

    private Style(TextColor color, boolean underlined) {
        this.color = color;
        this.underlined = underlined;
    }

    public TextColor getColor() {
        return color;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public Style withColor(ChatFormatting format) {
        return withColor(format.getColor());
    }

    public Style withColor(int rgb) {
        return new Style(new TextColor(rgb), underlined);
    }

    public Style withUnderlined(Boolean value) {
        return new Style(color, Boolean.TRUE.equals(value));
    }

    public Style withClickEvent(ClickEvent event) {
        return this;
    }

    public Style withHoverEvent(HoverEvent event) {
        return this;
    }
}
