// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with the game's field encodings
// (VarInt, length-limited UTF, enum ordinal, ids, nullable NBT, booleans, doubles, UUIDs).
package net.minecraft.network;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;

/**
 * This is backed by a plain, growing byte array instead of the game's wrapper around a Netty
 * ByteBuf. None of ByteBuf's methods or reference counting exist here.
 */
public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    private byte[] bytes;
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf() {
        this(new byte[64], 0);
    }

    /** Reads the given bytes. */
    public FriendlyByteBuf(byte[] data) {
        this(Arrays.copyOf(data, Math.max(data.length, 1)), data.length);
    }

    private FriendlyByteBuf(byte[] bytes, int writerIndex) {
        this.bytes = bytes;
        this.writerIndex = writerIndex;
    }

    /** The bytes written so far. */
    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, writerIndex);
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public FriendlyByteBuf writeByte(int value) {
        if (writerIndex == bytes.length) {
            bytes = Arrays.copyOf(bytes, bytes.length * 2);
        }
        bytes[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("Read past the end of the buffer at " + readerIndex);
        }
        return bytes[readerIndex++];
    }

    private void writeBytes(byte[] data) {
        for (byte b : data) {
            writeByte(b);
        }
    }

    private byte[] readBytes(int length) {
        if (length > readableBytes()) {
            throw new IndexOutOfBoundsException("Read of " + length + " bytes past the end of the buffer");
        }
        byte[] data = Arrays.copyOfRange(bytes, readerIndex, readerIndex + length);
        readerIndex += length;
        return data;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int result = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            result |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) {
            writeByte((int) (value >>> shift));
        }
        return this;
    }

    public long readLong() {
        long result = 0;
        for (int i = 0; i < 8; i++) {
            result = result << 8 | readByte() & 0xFF;
        }
        return result;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeDouble(double value) {
        return writeLong(Double.doubleToLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public FriendlyByteBuf writeUtf(String value) {
        return writeUtf(value, MAX_STRING_LENGTH);
    }

    /** Writing a string longer than maxLength characters throws, as does its UTF-8 form passing 3 bytes a character. */
    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        if (data.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + data.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        writeVarInt(data.length);
        writeBytes(data);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    /** Reading a string longer than maxLength characters throws. */
    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length > maxLength * 3 || length < 0) {
            throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        }
        String value = new String(readBytes(length), StandardCharsets.UTF_8);
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        return writeUtf(id.toString());
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH));
    }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        return writeLong(uuid.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    /** A null tag is written as the end marker alone; a compound as its marker and its SNBT text. */
    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        if (tag == null) {
            return writeByte(0);
        }
        // The game writes the compound as binary NBT. This stub writes the type byte followed by
        // the SNBT text as a length-prefixed string, so its bytes do not match the game's, and
        // readNbt reads back only this form.
        writeByte(10);
        return writeUtf(tag.toString(), Integer.MAX_VALUE / 3);
    }

    public CompoundTag readNbt() {
        if (readByte() == 0) {
            return null;
        }
        try {
            // No size quota is applied while reading, unlike the game's readNbt, which limits an
            // incoming tag's size.
            return TagParser.parseTag(readUtf(Integer.MAX_VALUE / 3));
        } catch (CommandSyntaxException exception) {
            throw new IllegalArgumentException("Malformed NBT in buffer", exception);
        }
    }
}
