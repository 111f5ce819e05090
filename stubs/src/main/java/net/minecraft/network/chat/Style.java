// Stand-in for Minecraft's chat Style: colour, underline and the click and hover actions of a component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, false, false, null, null);

    private final TextColor color;
    private final boolean bold;
    private final boolean underlined;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(TextColor color, boolean bold, boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public TextColor getColor() {
        return color;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }

    public Style withColor(ChatFormatting format) {
        return format != null && format.isColor() ? withColor(format.getColor()) : this;
    }

    public Style withColor(int rgb) {
        return new Style(new TextColor(rgb), bold, underlined, clickEvent, hoverEvent);
    }

    public Style withBold(Boolean value) {
        return new Style(color, Boolean.TRUE.equals(value), underlined, clickEvent, hoverEvent);
    }

    public Style withUnderlined(Boolean value) {
        return new Style(color, bold, Boolean.TRUE.equals(value), clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, bold, underlined, event, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(color, bold, underlined, clickEvent, event);
    }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case UNDERLINE -> withUnderlined(true);
            case RESET -> EMPTY;
            default -> withColor(format);
        };
    }
}
