// Stand-in for the game window: fixed sizes only. The GUI is 480x270 scaled units at scale 2 by
// default, so the framebuffer is 540 pixels high. The host may change the GUI size.
package com.mojang.blaze3d.platform;

public class Window {
    private static final double GUI_SCALE = 2.0D;

    private int guiScaledWidth = 480;
    private int guiScaledHeight = 270;

    public int getGuiScaledWidth() {
        return this.guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return this.guiScaledHeight;
    }

    /**
     * Framebuffer height in pixels: the scaled height times the GUI scale.
     */
    public int getHeight() {
        return (int) Math.round(this.guiScaledHeight * GUI_SCALE);
    }

    public double getGuiScale() {
        return GUI_SCALE;
    }

    /**
     * Stand-in setter for the host: the size screens are laid out in, in GUI units.
     */
    public void setGuiScaledSize(int width, int height) {
        this.guiScaledWidth = Math.max(1, width);
        this.guiScaledHeight = Math.max(1, height);
    }
}
