/*
 * Sends a map of named stat values for one entry of a recipe category from the client and stores
 * it as a stat override on the server. Encode and decode both carry the category, the entry id, a
 * count and then key/value pairs in map order. handle queues every check and the change itself:
 * permission level 2, the modpack lock and the category. After those checks, TaczStatDataService
 * normalizes the values and the coordinator loads, updates and saves the store. The reply reports
 * an empty normalized override as a reset and a non-empty one as saved.
 */
package de.quavato.taczrefit.network;

import de.quavato.taczrefit.recipe.RecipeCategory;
import de.quavato.taczrefit.recipe.RefitServerChangeCoordinator;
import de.quavato.taczrefit.recipe.WeaponRecipeStore;
import de.quavato.taczrefit.stats.EditableStatOverride;
import de.quavato.taczrefit.stats.TaczStatDataService;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class SaveStatOverrideC2SPacket implements CustomPacketPayload {
    public static final Type<SaveStatOverrideC2SPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tacz_refit", "save_stat_override"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SaveStatOverrideC2SPacket> STREAM_CODEC = StreamCodec.ofMember(SaveStatOverrideC2SPacket::encode, SaveStatOverrideC2SPacket::decode);
    /**
     * Values beyond this many are neither sent nor kept, and it caps each key's length in
     * characters. Decode accepts announced counts up to 1024 but stores only the first 128.
     */
    private static final int MAX_VALUES = 128;

    private final RecipeCategory category;
    private final ResourceLocation entryId;
    private final Map<String, Double> values;

    /**
     * values is copied into a LinkedHashMap so the order of the caller's map decides which 128
     * entries encode sends.
     */
    public SaveStatOverrideC2SPacket(RecipeCategory category, ResourceLocation entryId, Map<String, Double> values) {
        this.category = category;
        this.entryId = entryId;
        this.values = new LinkedHashMap<>(values);
    }

    public static void encode(SaveStatOverrideC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.writeEnum(packet.category);
        buffer.writeResourceLocation(packet.entryId);
        // With 150 values the count is written as 128, and the loop writes 128 pairs and stops on
        // the 129th, when written has reached 128, so the count and the pairs agree.
        buffer.writeVarInt(Math.min(packet.values.size(), MAX_VALUES));
        int written = 0;
        for (Map.Entry<String, Double> entry : packet.values.entrySet()) {
            if (written++ >= MAX_VALUES) break;
            buffer.writeUtf(entry.getKey(), MAX_VALUES);
            buffer.writeDouble(entry.getValue());
        }
    }

    public static SaveStatOverrideC2SPacket decode(FriendlyByteBuf buffer) {
        RecipeCategory category = buffer.readEnum(RecipeCategory.class);
        ResourceLocation entryId = buffer.readResourceLocation();
        int count = buffer.readVarInt();
        // A negative count or one above 1024 throws before any pair is read.
        if (count < 0 || count > 1024) {
            throw new IllegalArgumentException("Invalid TACZ Refit stat value count: " + count);
        }
        Map<String, Double> values = new LinkedHashMap<>();
        // All announced pairs are read so the buffer is fully consumed. Only indexes below 128 are
        // stored, and a repeated key overwrites the earlier value rather than adding an entry.
        for (int i = 0; i < count; i++) {
            String key = buffer.readUtf(MAX_VALUES);
            double value = buffer.readDouble();
            if (i < MAX_VALUES) {
                values.put(key, value);
            }
        }
        return new SaveStatOverrideC2SPacket(category, entryId, values);
    }

    public static void handle(SaveStatOverrideC2SPacket packet, IPayloadContext context) {
        Player player = context.player();
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        context.enqueueWork(() -> {
            if (!serverPlayer.createCommandSourceStack().hasPermission(2)) {
                serverPlayer.sendSystemMessage(Component.literal("You do not have permission to edit TACZ Refit stats."));
                return;
            }

            if (WeaponRecipeStore.isModpackLockedFor(serverPlayer.server, serverPlayer.getUUID())) {
                serverPlayer.sendSystemMessage(Component.literal("TACZ Refit is locked by this modpack."));
                return;
            }

            // AMMO entries end here with no message and no change, after the permission and lock
            // checks have passed.
            if (packet.category == RecipeCategory.AMMO) {
                return;
            }

            MinecraftServer server = serverPlayer.server;
            // Normalization runs before submission, so the task and the reply both use the same
            // normalized override. An override with no values is saved like any other and reported
            // as a reset.
            EditableStatOverride override = TaczStatDataService.normalizeOverride(server, packet.category, packet.entryId, packet.values);
            RefitServerChangeCoordinator.submit(
                    server,
                    () -> {
                        WeaponRecipeStore store = WeaponRecipeStore.load(server);
                        store.putStatOverride(override);
                        store.save(server);
                    },
                    throwable -> {
                        if (throwable == null) {
                            serverPlayer.sendSystemMessage(Component.literal(
                                    override.values().isEmpty()
                                            ? "Reset and applied TACZ stats for " + packet.entryId + "."
                                            : "Saved and applied TACZ stats for " + packet.entryId + "."
                            ));
                        } else {
                            serverPlayer.sendSystemMessage(Component.literal(
                                    "Saved TACZ stats, but the automatic reload failed. Use /reload."
                            ));
                        }
                    }
            );
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
