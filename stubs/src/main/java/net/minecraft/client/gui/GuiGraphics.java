// Stand-in for the game's GUI drawing context. It paints onto a java.awt BufferedImage (ARGB) so a
// screen can be saved as a PNG and looked at: filled rectangles, text in a fixed-width font, item
// icons as coloured placeholder boxes and tooltips as dark boxes with their lines. The top matrix of
// pose() offsets and scales every call; rotations are ignored.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /**
     * Size of an item icon in GUI units.
     */
    public static final int ITEM_SIZE = 16;

    private static final int TOOLTIP_BACKGROUND = 0xF0100010;
    private static final int TOOLTIP_BORDER = 0xFF3C1C64;

    private final BufferedImage target;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawnText = new ArrayList<>();
    private Graphics2D graphics;

    static {
        // The stand-in host paints into images only and never opens a window.
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    /**
     * Stand-in constructor: every call paints onto the given ARGB image, one pixel per GUI unit
     * while the pose is untouched.
     */
    public GuiGraphics(BufferedImage target) {
        if (target == null) {
            throw new IllegalArgumentException("target image is null");
        }
        this.target = target;
    }

    /**
     * Stand-in helper: a transparent ARGB image of the given size to paint a screen onto.
     */
    public static BufferedImage newImage(int width, int height) {
        return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Stand-in accessor: the image this context paints onto.
     */
    public BufferedImage image() {
        return this.target;
    }

    /**
     * Stand-in accessor: every text drawn so far, in order (strings, components and tooltip
     * lines as plain text).
     */
    public List<String> drawnText() {
        return Collections.unmodifiableList(this.drawnText);
    }

    public PoseStack pose() {
        return this.pose;
    }

    /**
     * Fills the rectangle from (minX, minY) inclusive to (maxX, maxY) exclusive with an ARGB
     * colour, blended over what is there by its alpha (alpha 0 paints nothing). Reversed corners
     * are swapped.
     */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        int x0 = Math.min(minX, maxX);
        int x1 = Math.max(minX, maxX);
        int y0 = Math.min(minY, maxY);
        int y1 = Math.max(minY, maxY);
        int left = screenX(x0);
        int top = screenY(y0);
        int right = screenX(x1);
        int bottom = screenY(y1);
        if (right <= left || bottom <= top) {
            return;
        }
        Graphics2D g = graphics();
        g.setColor(new Color(color, true));
        g.fillRect(left, top, right - left, bottom - top);
    }

    /**
     * Draws the text with its top-left corner at (x, y) and returns the x just past it. A colour
     * without alpha bits (such as 0xFFFFFF) is drawn opaque; any other alpha is blended as given.
     * The shadow is the same text a quarter as bright, one pixel down and right.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return x;
        }
        this.drawnText.add(text);
        int argb = textColor(color);
        if (dropShadow) {
            paintText(font, text, x + 1, y + 1, shadowColor(argb), false);
        }
        paintText(font, text, x, y, argb, false);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    /**
     * Draws a component and its siblings. Each part uses its style colour when it has one, else
     * the colour of the part around it, else the given colour; underlined parts get a line under
     * them.
     */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return x;
        }
        this.drawnText.add(text.getString());
        int argb = textColor(color);
        if (dropShadow) {
            paintComponent(font, text, x + 1, y + 1, argb, true);
        }
        int end = paintComponent(font, text, x, y, argb, false);
        return end + (dropShadow ? 1 : 0);
    }

    /**
     * Paints a 16x16 placeholder icon: a box in a colour derived from the item id, with the first
     * letters of the item's name on it. Empty stacks paint nothing.
     */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String name = stack.getHoverName() == null ? "" : stack.getHoverName().getString();
        String key = id != null ? id.toString() : name;
        int base = iconColor(key);
        fill(x, y, x + ITEM_SIZE, y + ITEM_SIZE, darker(base));
        fill(x + 1, y + 1, x + ITEM_SIZE - 1, y + ITEM_SIZE - 1, base);
        // An untranslated key such as "item.minecraft.iron_ingot" says less than the id's path.
        boolean untranslated = name.isBlank() || (name.indexOf(' ') < 0 && name.indexOf('.') >= 0);
        String initials = initials(untranslated && id != null ? id.getPath() : name);
        Font font = new Font();
        int labelX = x + (ITEM_SIZE - font.width(initials)) / 2;
        paintText(font, initials, labelX, y + 4, 0xFFFFFFFF, false);
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        renderTooltip(font, List.of(text), Optional.empty(), x, y);
    }

    /**
     * Paints a tooltip box next to the mouse with one line per component. The extra tooltip
     * content is not drawn.
     */
    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> tooltipImage, int x, int y) {
        if (lines == null || lines.isEmpty()) {
            return;
        }
        int maxWidth = 0;
        for (Component line : lines) {
            maxWidth = Math.max(maxWidth, font.width(line.getString()));
        }
        int[] origin = tooltipBox(font, lines.size(), maxWidth, x, y);
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i), origin[0], origin[1] + tooltipLineOffset(i), 0xFFFFFFFF, true);
        }
    }

    /**
     * Paints a tooltip box with one line per sequence, in white.
     */
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        if (lines == null || lines.isEmpty()) {
            return;
        }
        int maxWidth = 0;
        for (FormattedCharSequence line : lines) {
            maxWidth = Math.max(maxWidth, font.width(line.plainText()));
        }
        int[] origin = tooltipBox(font, lines.size(), maxWidth, x, y);
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i).plainText(), origin[0], origin[1] + tooltipLineOffset(i), 0xFFFFFFFF, true);
        }
    }

    /**
     * Places and paints the tooltip background and returns the top-left corner of its text. The
     * box sits 12 units right of and above the mouse, flips to the left side when it would leave
     * the image on the right, and is kept inside the image vertically.
     */
    private int[] tooltipBox(Font font, int lineCount, int textWidth, int mouseX, int mouseY) {
        int textHeight = font.lineHeight - 1 + (lineCount > 1 ? 2 + (lineCount - 1) * 10 : 0);
        int guiWidth = this.target.getWidth();
        int guiHeight = this.target.getHeight();
        int left = mouseX + 12;
        int top = mouseY - 12;
        if (left + textWidth + 4 > guiWidth) {
            left = Math.max(4, mouseX - 16 - textWidth);
        }
        if (top + textHeight + 4 > guiHeight) {
            top = guiHeight - textHeight - 4;
        }
        if (top < 4) {
            top = 4;
        }
        fill(left - 4, top - 4, left + textWidth + 4, top + textHeight + 4, TOOLTIP_BACKGROUND);
        fill(left - 3, top - 3, left + textWidth + 3, top - 2, TOOLTIP_BORDER);
        fill(left - 3, top + textHeight + 2, left + textWidth + 3, top + textHeight + 3, TOOLTIP_BORDER);
        fill(left - 3, top - 2, left - 2, top + textHeight + 2, TOOLTIP_BORDER);
        fill(left + textWidth + 2, top - 2, left + textWidth + 3, top + textHeight + 2, TOOLTIP_BORDER);
        return new int[] {left, top};
    }

    /**
     * The first line stands 2 units apart from the rest, which follow every 10 units.
     */
    private static int tooltipLineOffset(int index) {
        return index == 0 ? 0 : 2 + index * 10;
    }

    /**
     * Paints one component part by part and returns the x after the last one. The text of the
     * component itself is what its full string holds before its siblings' strings.
     */
    private int paintComponent(Font font, Component component, int x, int y, int inheritedColor, boolean shadow) {
        Style style = component.getStyle();
        int color = inheritedColor;
        boolean underlined = false;
        if (style != null) {
            TextColor styleColor = style.getColor();
            if (styleColor != null) {
                color = (inheritedColor & 0xFF000000) | (styleColor.getValue() & 0xFFFFFF);
            }
            underlined = style.isUnderlined();
        }
        String full = component.getString();
        List<Component> siblings = component.getSiblings();
        String own = full;
        boolean drawSiblings = false;
        if (siblings != null && !siblings.isEmpty()) {
            StringBuilder tail = new StringBuilder();
            for (Component sibling : siblings) {
                tail.append(sibling.getString());
            }
            if (full.endsWith(tail.toString())) {
                own = full.substring(0, full.length() - tail.length());
                drawSiblings = true;
            }
        }
        int paintColor = shadow ? shadowColor(color) : color;
        paintText(font, own, x, y, paintColor, underlined);
        int end = x + font.width(own);
        if (drawSiblings) {
            for (Component sibling : siblings) {
                end = paintComponent(font, sibling, end, y, color, shadow);
            }
        }
        return end;
    }

    private void paintText(Font font, String text, int x, int y, int argb, boolean underlined) {
        if (text == null || text.isEmpty() || (argb >>> 24) == 0) {
            return;
        }
        font.drawGlyphs(graphics(), text, screenX(x), screenY(y), argb);
        if (underlined) {
            fill(x, y + font.lineHeight - 1, x + font.width(text), y + font.lineHeight, argb);
        }
    }

    private Graphics2D graphics() {
        if (this.graphics == null) {
            this.graphics = this.target.createGraphics();
            this.graphics.setComposite(AlphaComposite.SrcOver);
        }
        return this.graphics;
    }

    private int screenX(float x) {
        return Math.round(this.pose.last().pose().m00() * x + this.pose.last().pose().m30());
    }

    private int screenY(float y) {
        return Math.round(this.pose.last().pose().m11() * y + this.pose.last().pose().m31());
    }

    /**
     * Plain RGB (no alpha bits set) means opaque text.
     */
    private static int textColor(int color) {
        return (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
    }

    private static int shadowColor(int argb) {
        return (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2);
    }

    private static int darker(int argb) {
        return (argb & 0xFF000000) | ((argb & 0xFEFEFE) >> 1);
    }

    /**
     * An opaque, fairly bright colour picked from the hash of the key, the same for the same key.
     */
    private static int iconColor(String key) {
        int hash = key.hashCode();
        float hue = (hash & 0xFFFF) / 65536.0F;
        float saturation = 0.45F + ((hash >>> 16) & 0xFF) / 255.0F * 0.3F;
        return 0xFF000000 | (Color.HSBtoRGB(hue, saturation, 0.75F) & 0xFFFFFF);
    }

    /**
     * "Iron Ingot" gives "II", "Gunpowder" gives "Gu": the first letters of the first two words,
     * or the first two letters of a single word.
     */
    private static String initials(String name) {
        String[] words = name.trim().split("[\\s_]+");
        List<String> parts = new ArrayList<>();
        for (String word : words) {
            if (!word.isEmpty()) {
                parts.add(word);
            }
        }
        if (parts.isEmpty()) {
            return "?";
        }
        if (parts.size() >= 2) {
            return (firstCodePoint(parts.get(0)) + firstCodePoint(parts.get(1))).toUpperCase(Locale.ROOT);
        }
        String word = parts.get(0);
        String head = firstCodePoint(word);
        String rest = word.substring(head.length());
        return rest.isEmpty() ? head.toUpperCase(Locale.ROOT) : head.toUpperCase(Locale.ROOT) + firstCodePoint(rest);
    }

    private static String firstCodePoint(String text) {
        return new String(Character.toChars(text.codePointAt(0)));
    }
}
