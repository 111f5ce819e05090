package de.quavato.taczrefit.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/**
 * Small compatibility shim offering GuiGraphics-style drawing calls on top of a PoseStack.
 */
final class GuiGraphicsCompat {
    private final PoseStack poseStack;
    /**
     * The client instance is captured once, when this wrapper is built.
     */
    private final Minecraft minecraft = Minecraft.m_91087_();

    GuiGraphicsCompat(PoseStack poseStack) {
        this.poseStack = poseStack;
    }

    PoseStack pose() {
        return this.poseStack;
    }

    void fill(int minX, int minY, int maxX, int maxY, int color) {
        GuiComponent.m_93172_(this.poseStack, minX, minY, maxX, maxY, color);
    }

    /**
     * The shadow flag only picks between two font calls. Both draw onto the wrapped pose stack.
     */
    void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (shadow) {
            font.m_92750_(this.poseStack, text, x, y, color);
        } else {
            font.m_92883_(this.poseStack, text, x, y, color);
        }
    }

    void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        if (shadow) {
            font.m_92763_(this.poseStack, text, x, y, color);
        } else {
            font.m_92889_(this.poseStack, text, x, y, color);
        }
    }

    /**
     * Unlike the other calls, this one is not handed the wrapped pose stack, so it does not
     * receive that stack's transforms.
     */
    void renderItem(ItemStack stack, int x, int y) {
        this.minecraft.m_91291_().m_115203_(stack, x, y);
    }

    void renderTooltip(Font font, Component text, int x, int y) {
        // Tooltips are drawn through the object in this field. When it is null, the call draws
        // nothing and does not fail.
        if (this.minecraft.f_91080_ != null) {
            this.minecraft.f_91080_.m_96602_(this.poseStack, text, x, y);
        }
    }

    void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> tooltipComponent, int x, int y) {
        if (this.minecraft.f_91080_ != null) {
            this.minecraft.f_91080_.renderTooltip(this.poseStack, lines, tooltipComponent, x, y, font);
        }
    }

    void renderTooltipSequences(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        if (this.minecraft.f_91080_ != null) {
            this.minecraft.f_91080_.renderTooltip(this.poseStack, lines, x, y, font);
        }
    }
}
