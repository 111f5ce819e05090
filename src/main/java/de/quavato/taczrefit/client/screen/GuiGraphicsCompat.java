/*
 * Forwards every drawing, item and tooltip call the screens make to one wrapped GuiGraphics, with
 * each argument passed on unchanged.
 */
package de.quavato.taczrefit.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/**
 * Small compatibility shim offering the screens' drawing calls on top of a GuiGraphics.
 */
final class GuiGraphicsCompat {
    /**
     * Set once in the constructor and used by every method, so all output from this wrapper goes
     * to this single instance.
     */
    private final GuiGraphics guiGraphics;

    /**
     * No null check is made, so a null argument only fails with a NullPointerException at the
     * first call.
     */
    GuiGraphicsCompat(GuiGraphics guiGraphics) {
        this.guiGraphics = guiGraphics;
    }

    /**
     * Returns the wrapped graphics' own pose stack, so translations pushed on it apply to later
     * calls through this wrapper.
     */
    PoseStack pose() {
        return this.guiGraphics.pose();
    }

    void fill(int minX, int minY, int maxX, int maxY, int color) {
        this.guiGraphics.fill(minX, minY, maxX, maxY, color);
    }

    /**
     * The shadow flag is handed on to the wrapped graphics.
     */
    void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        this.guiGraphics.drawString(font, text, x, y, color, shadow);
    }

    /**
     * Same pass-through as the String overload, for a Component.
     */
    void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        this.guiGraphics.drawString(font, text, x, y, color, shadow);
    }

    void renderItem(ItemStack stack, int x, int y) {
        this.guiGraphics.renderItem(stack, x, y);
    }

    void renderTooltip(Font font, Component text, int x, int y) {
        this.guiGraphics.renderTooltip(font, text, x, y);
    }

    void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> tooltipComponent, int x, int y) {
        this.guiGraphics.renderTooltip(font, lines, tooltipComponent, x, y);
    }

    /**
     * Forwards to the GuiGraphics overload taking already formatted sequences, so each list entry
     * is drawn as one tooltip line.
     */
    void renderTooltipSequences(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        this.guiGraphics.renderTooltip(font, lines, x, y);
    }
}
