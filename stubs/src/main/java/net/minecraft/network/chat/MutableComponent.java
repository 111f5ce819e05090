// Stand-in for Minecraft's MutableComponent: literal or translatable text that can be styled and extended.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String translationKey;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String translationKey) {
        this.text = text;
        this.translationKey = translationKey;
    }

    @Override
    public String getContents() {
        return translationKey == null ? text : Language.getInstance().getOrDefault(translationKey);
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    /**
     * Each format only sets the colour, so the last one wins; Minecraft's withStyle also applies
     * bold, underline and the other non-colour formats.
     */
    public MutableComponent withStyle(ChatFormatting... formats) {
        Style result = style;
        for (ChatFormatting format : formats) {
            result = result.withColor(format);
        }
        return setStyle(result);
    }

    @Override
    public String toString() {
        return getString();
    }
}
