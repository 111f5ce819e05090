// Stand-in for Minecraft's TagParser: reads SNBT text back into tags; malformed text throws.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class TagParser {
    private final String text;
    private int cursor;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        parser.skipWhitespace();
        CompoundTag tag = parser.readCompound();
        parser.skipWhitespace();
        if (parser.cursor != text.length()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) {
            throw error("Expected value");
        }
        char next = peek();
        if (next == '{') {
            return readCompound();
        }
        if (next == '[') {
            return readList();
        }
        if (next == '"' || next == '\'') {
            return StringTag.valueOf(readQuoted());
        }
        String word = readUnquoted();
        if (word.isEmpty()) {
            throw error("Expected value");
        }
        return typed(word);
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag compound = new CompoundTag();
        skipWhitespace();
        while (canRead() && peek() != '}') {
            skipWhitespace();
            String key = canRead() && (peek() == '"' || peek() == '\'') ? readQuoted() : readUnquoted();
            if (key.isEmpty()) {
                throw error("Expected key");
            }
            skipWhitespace();
            expect(':');
            compound.put(key, readValue());
            if (!readSeparator()) {
                break;
            }
        }
        expect('}');
        return compound;
    }

    /**
     * Only plain lists are read. A typed array such as [I;1,2] reads "I" as a value, then fails at
     * the ';' with a missing ']' error, where the game parses it into an int array tag.
     */
    private ListTag readList() throws CommandSyntaxException {
        expect('[');
        ListTag list = new ListTag();
        skipWhitespace();
        while (canRead() && peek() != ']') {
            list.add(readValue());
            if (!readSeparator()) {
                break;
            }
        }
        expect(']');
        return list;
    }

    private boolean readSeparator() {
        skipWhitespace();
        if (canRead() && peek() == ',') {
            cursor++;
            skipWhitespace();
            return true;
        }
        return false;
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = text.charAt(cursor++);
        StringBuilder builder = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = text.charAt(cursor++);
            if (escaped) {
                builder.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == quote) {
                return builder.toString();
            } else {
                builder.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readUnquoted() {
        int start = cursor;
        while (canRead() && isUnquotedChar(peek())) {
            cursor++;
        }
        return text.substring(start, cursor);
    }

    private static boolean isUnquotedChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /** Unquoted words become numbers by their suffix, true/false become bytes, anything else a string. */
    private static Tag typed(String word) {
        if (word.equals("true") || word.equals("false")) {
            return new NumericTag(Tag.TAG_BYTE, (byte) (word.equals("true") ? 1 : 0));
        }
        try {
            char suffix = Character.toLowerCase(word.charAt(word.length() - 1));
            String number = word.substring(0, word.length() - 1);
            switch (suffix) {
                case 'b':
                    return new NumericTag(Tag.TAG_BYTE, Byte.parseByte(number));
                case 's':
                    return new NumericTag(Tag.TAG_SHORT, Short.parseShort(number));
                case 'l':
                    return new NumericTag(Tag.TAG_LONG, Long.parseLong(number));
                case 'f':
                    return new NumericTag(Tag.TAG_FLOAT, Float.parseFloat(number));
                case 'd':
                    return new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(number));
                default:
                    if (word.matches("[-+]?\\d+")) {
                        return new NumericTag(Tag.TAG_INT, Integer.parseInt(word));
                    }
                    if (word.matches("[-+]?(\\d+\\.\\d*|\\.\\d+|\\d+)([eE][-+]?\\d+)?")) {
                        return new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(word));
                    }
            }
        } catch (NumberFormatException ignored) {
            // Not a number after all: kept as text.
        }
        return StringTag.valueOf(word);
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead() || peek() != c) {
            throw error("Expected '" + c + "'");
        }
        cursor++;
    }

    private void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) {
            cursor++;
        }
    }

    private boolean canRead() {
        return cursor < text.length();
    }

    private char peek() {
        return text.charAt(cursor);
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, cursor);
    }
}
