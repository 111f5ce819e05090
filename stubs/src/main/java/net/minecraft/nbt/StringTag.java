// Stand-in for Minecraft's StringTag: a text NBT value, printed quoted.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return quote(value);
    }

    /**
     * Always uses double quotes, while the game switches to single quotes for text whose first
     * quote character is a double quote.
     */
    static String quote(String text) {
        StringBuilder builder = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                builder.append('\\');
            }
            builder.append(c);
        }
        return builder.append('"').toString();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
