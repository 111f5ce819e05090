/*
 * Sends one TACZ entry's stats from server to client as a category, an entry id and two
 * string-to-double maps, base values and current values, then opens TaczStatEditorScreen with
 * them. writeValues caps each map at MAX_VALUES entries and each key at MAX_VALUES characters,
 * writing a count and then key/value pairs in the map's iteration order. readValues accepts counts
 * up to eight times that bound but keeps only the first MAX_VALUES. LinkedHashMap copies keep
 * entry order from the constructor, across the wire, to the screen.
 */
package de.quavato.taczrefit.network;

import de.quavato.taczrefit.client.screen.TaczStatEditorScreen;
import de.quavato.taczrefit.recipe.RecipeCategory;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class OpenStatEditorS2CPacket implements CustomPacketPayload
{
    public static final Type<OpenStatEditorS2CPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tacz_refit", "open_stat_editor"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenStatEditorS2CPacket> STREAM_CODEC =
            StreamCodec.ofMember(OpenStatEditorS2CPacket::encode, OpenStatEditorS2CPacket::decode);

    /**
     * Limits both the number of entries per map and the length of each key string.
     */
    private static final int MAX_VALUES = 128;

    private final RecipeCategory category;
    private final ResourceLocation entryId;
    private final Map<String, Double> baseValues;
    private final Map<String, Double> currentValues;

    public OpenStatEditorS2CPacket(
            RecipeCategory category,
            ResourceLocation entryId,
            Map<String, Double> baseValues,
            Map<String, Double> currentValues)
    {
        this.category = category;
        this.entryId = entryId;
        this.baseValues = new LinkedHashMap<>(baseValues);
        this.currentValues = new LinkedHashMap<>(currentValues);
    }

    public static void encode(OpenStatEditorS2CPacket message, FriendlyByteBuf buffer)
    {
        buffer.writeEnum(message.category);
        buffer.writeResourceLocation(message.entryId);
        writeValues(buffer, message.baseValues);
        writeValues(buffer, message.currentValues);
    }

    public static OpenStatEditorS2CPacket decode(FriendlyByteBuf buffer)
    {
        RecipeCategory category = buffer.readEnum(RecipeCategory.class);
        ResourceLocation entryId = buffer.readResourceLocation();
        // Java evaluates arguments left to right, so the first readValues call yields the base map
        // and the second the current map, matching encode's order.
        return new OpenStatEditorS2CPacket(
                category, entryId, readValues(buffer), readValues(buffer));
    }

    public static void handle(OpenStatEditorS2CPacket message, IPayloadContext context)
    {
        context.enqueueWork(() -> TaczStatEditorScreen.open(
                message.category, message.entryId, message.baseValues, message.currentValues));
    }

    private static void writeValues(FriendlyByteBuf buffer, Map<String, Double> values)
    {
        // Example: a 200-entry map writes a count of 128, and the loop below stops after 128
        // pairs, so count and pairs always agree.
        buffer.writeVarInt(Math.min(values.size(), MAX_VALUES));
        int written = 0;
        for (Map.Entry<String, Double> entry : values.entrySet())
        {
            // The post-increment checks the value before incrementing: written values 0 to 127
            // pass, and the loop breaks at 128.
            if (written++ >= MAX_VALUES)
            {
                break;
            }
            // writeUtf with a maximum length fails the encode if a key is longer than MAX_VALUES
            // characters.
            buffer.writeUtf(entry.getKey(), MAX_VALUES);
            buffer.writeDouble(entry.getValue());
        }
    }

    private static Map<String, Double> readValues(FriendlyByteBuf buffer)
    {
        int rawCount = buffer.readVarInt();
        // Counts from 0 to 1024 (MAX_VALUES times 8) are accepted; anything else aborts decoding
        // with an IllegalArgumentException.
        if (rawCount < 0 || rawCount > MAX_VALUES * 8)
        {
            throw new IllegalArgumentException("Invalid TACZ Refit stat value count: " + rawCount);
        }

        Map<String, Double> values = new LinkedHashMap<>();
        // Entries past MAX_VALUES are still read from the buffer but dropped.
        for (int index = 0; index < rawCount; index++)
        {
            String key = buffer.readUtf(MAX_VALUES);
            double value = buffer.readDouble();
            if (index < MAX_VALUES)
            {
                // A repeated key overwrites its earlier value, so the map can end up with fewer
                // entries than were read.
                values.put(key, value);
            }
        }
        return values;
    }

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }
}
