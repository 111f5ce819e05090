// Stand-in for the game's push button: a box with a centred label that runs its OnPress action on
// a left click, or on Enter or Space while focused, as long as it is active and visible.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public static final int DEFAULT_WIDTH = 150;
    public static final int DEFAULT_HEIGHT = 20;

    private static final Font LABEL_FONT = new Font();

    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /**
     * Runs the press action.
     */
    public void onPress() {
        if (this.onPress != null) {
            this.onPress.onPress(this);
        }
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    /**
     * Enter (257), keypad Enter (335) and Space (32) press a focused, active, visible button.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!this.active || !this.visible) {
            return false;
        }
        if (keyCode == 257 || keyCode == 335 || keyCode == 32) {
            onPress();
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        int right = x + this.width;
        int bottom = y + this.height;
        int face;
        if (!this.active) {
            face = 0xFF3A3A3A;
        } else if (this.isHovered || isFocused()) {
            face = 0xFF7C7CB0;
        } else {
            face = 0xFF6C6C6C;
        }
        guiGraphics.fill(x, y, right, bottom, 0xFF000000);
        guiGraphics.fill(x + 1, y + 1, right - 1, bottom - 1, face);
        guiGraphics.fill(x + 1, y + 1, right - 1, y + 2, this.active ? 0xFFA8A8A8 : 0xFF505050);
        String label = fitLabel(getMessage().getString(), this.width - 6);
        int textX = x + (this.width - LABEL_FONT.width(label)) / 2;
        int textY = y + (this.height - 8) / 2;
        guiGraphics.drawString(LABEL_FONT, label, textX, textY, this.active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    /**
     * A label too wide for the button is cut and ends in "...".
     */
    private static String fitLabel(String label, int maxWidth) {
        if (LABEL_FONT.width(label) <= maxWidth) {
            return label;
        }
        int keep = Math.max(0, maxWidth / Font.CHAR_WIDTH - 3);
        int end = label.offsetByCodePoints(0, Math.min(keep, label.codePointCount(0, label.length())));
        return label.substring(0, end) + "...";
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    /**
     * Collects a button's label, action and bounds; the size is 150x20 at (0, 0) until set.
     */
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = DEFAULT_WIDTH;
        private int height = DEFAULT_HEIGHT;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(this.x, this.y, this.width, this.height, this.message, this.onPress);
        }
    }
}
