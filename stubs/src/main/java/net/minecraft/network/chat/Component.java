// Stand-in for Minecraft's chat Component: text with a style and appended siblings, read as plain text.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    /** The key is resolved through the host's language table when the text is read. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** This component's own text, without siblings. */
    String getContents();

    Style getStyle();

    List<Component> getSiblings();

    /** The whole text: own contents, then every sibling's text. */
    default String getString() {
        StringBuilder builder = new StringBuilder(getContents());
        for (Component sibling : getSiblings()) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }
}
