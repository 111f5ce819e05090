// Stand-in for the game's text renderer. Every character is CHAR_WIDTH pixels wide and a line is
// lineHeight pixels high, so widths are plain arithmetic. Glyphs are drawn by GuiGraphics through
// drawGlyphs with a java.awt monospace font, one fixed-width cell per character.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class Font {
    /**
     * Width of one character cell in pixels.
     */
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    private static java.awt.Font awtFont;
    private static boolean awtFontFailed;

    static {
        // Text is painted into images only; the stand-in host never opens a window.
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    public Font() {
    }

    /**
     * Width of the text in pixels: one cell per code point.
     */
    public int width(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /**
     * Paints the text with its top-left corner at (x, y), one cell per code point, in the given
     * ARGB colour (alpha as given). When no java.awt font can be had, each visible character
     * becomes a small outlined box instead, so text still shows where it is.
     */
    void drawGlyphs(Graphics2D graphics, String text, int x, int y, int argb) {
        if (text == null || text.isEmpty()) {
            return;
        }
        graphics.setColor(new Color(argb, true));
        java.awt.Font font = awtFont();
        if (font != null) {
            try {
                graphics.setFont(font);
                graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                int cellX = x;
                for (int offset = 0; offset < text.length(); ) {
                    int codePoint = text.codePointAt(offset);
                    if (!Character.isWhitespace(codePoint)) {
                        // The baseline sits 7 px below the top of the line, leaving room for
                        // descenders inside the 9 px line.
                        graphics.drawString(new String(Character.toChars(codePoint)), cellX, y + 7);
                    }
                    cellX += CHAR_WIDTH;
                    offset += Character.charCount(codePoint);
                }
                return;
            } catch (RuntimeException | Error failure) {
                awtFontFailed = true;
            }
        }
        int cellX = x;
        for (int offset = 0; offset < text.length(); ) {
            int codePoint = text.codePointAt(offset);
            if (!Character.isWhitespace(codePoint)) {
                graphics.drawRect(cellX, y + 1, CHAR_WIDTH - 2, 6);
            }
            cellX += CHAR_WIDTH;
            offset += Character.charCount(codePoint);
        }
    }

    private static synchronized java.awt.Font awtFont() {
        if (awtFont == null && !awtFontFailed) {
            try {
                awtFont = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);
            } catch (RuntimeException | Error failure) {
                awtFontFailed = true;
            }
        }
        return awtFontFailed ? null : awtFont;
    }
}
