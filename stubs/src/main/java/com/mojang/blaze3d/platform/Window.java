// Stand-in for the game window: fixed sizes only. The GUI is 480x270 scaled units at scale 2 by
// default, so the framebuffer is 960x540 pixels. The host may change both through the setters.
package com.mojang.blaze3d.platform;

public class Window {
    private int guiScaledWidth = 480;
    private int guiScaledHeight = 270;
    private double guiScale = 2.0D;

    public Window() {
    }

    public int getGuiScaledWidth() {
        return this.guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return this.guiScaledHeight;
    }

    /**
     * Framebuffer width in pixels: the scaled width times the GUI scale.
     */
    public int getWidth() {
        return (int) Math.round(this.guiScaledWidth * this.guiScale);
    }

    /**
     * Framebuffer height in pixels: the scaled height times the GUI scale.
     */
    public int getHeight() {
        return (int) Math.round(this.guiScaledHeight * this.guiScale);
    }

    public double getGuiScale() {
        return this.guiScale;
    }

    /**
     * Stand-in setter for the host: the size screens are laid out in, in GUI units.
     */
    public void setGuiScaledSize(int width, int height) {
        this.guiScaledWidth = Math.max(1, width);
        this.guiScaledHeight = Math.max(1, height);
    }

    /**
     * Stand-in setter for the host: the factor between GUI units and framebuffer pixels.
     */
    public void setGuiScale(double guiScale) {
        this.guiScale = guiScale > 0.0D ? guiScale : 1.0D;
    }
}
