// Stand-in for Minecraft's TextColor: an RGB text colour.
package net.minecraft.network.chat;

public final class TextColor {
    private final int value;

    public TextColor(int value) {
        this.value = value & 0xFFFFFF;
    }

    public int getValue() {
        return value;
    }
}
