// Stand-in for Minecraft's numeric NBT tags (byte, short, int, long, float, double), with SNBT suffixes.
package net.minecraft.nbt;

/**
 * One record replaces the game's separate byte, short, int, long, float and double tag classes.
 */
public record NumericTag(byte id, Number value) implements Tag {
    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return switch (id) {
            case TAG_BYTE -> value.byteValue() + "b";
            case TAG_SHORT -> value.shortValue() + "s";
            case TAG_LONG -> value.longValue() + "L";
            case TAG_FLOAT -> value.floatValue() + "f";
            case TAG_DOUBLE -> value.doubleValue() + "d";
            default -> String.valueOf(value.intValue());
        };
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
