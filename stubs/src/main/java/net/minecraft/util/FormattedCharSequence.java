// Stand-in for the game's pre-formatted text sequence. The stand-in host keeps only its plain
// text, which GuiGraphics draws as a tooltip line.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    /**
     * Stand-in accessor: the characters of this sequence as plain text.
     */
    String plainText();
}
