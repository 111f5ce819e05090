/*
 * Sends the modpack lock settings, an enabled flag and a set of allowed editor UUIDs, from the
 * client and saves them on the server. The set is capped at 32 UUIDs on both sides: encode writes
 * at most 32 and decode keeps at most 32. handle requires permission level 2 and that
 * canManageLock accepts the player, then queues the save and reports in chat either success or the
 * IOException message.
 */
package de.quavato.taczrefit.network;

import de.quavato.taczrefit.recipe.ModpackLockSettings;
import de.quavato.taczrefit.recipe.WeaponRecipeStore;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SaveModpackLockSettingsC2SPacket implements CustomPacketPayload {
    public static final Type<SaveModpackLockSettingsC2SPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tacz_refit", "save_modpack_lock_settings")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, SaveModpackLockSettingsC2SPacket> STREAM_CODEC = StreamCodec.ofMember(
            SaveModpackLockSettingsC2SPacket::encode,
            SaveModpackLockSettingsC2SPacket::decode
    );

    /**
     * Upper bound on allowed editors carried by one packet; encode and decode each enforce it on
     * their own.
     */
    private static final int MAX_UUIDS = 32;

    private final boolean enabled;
    private final Set<UUID> allowedEditors;

    public SaveModpackLockSettingsC2SPacket(boolean enabled, Set<UUID> allowedEditors) {
        this.enabled = enabled;
        // Copied into a LinkedHashSet so iteration keeps the caller's order, which decides which
        // UUIDs survive the 32 cap.
        this.allowedEditors = new LinkedHashSet<>(allowedEditors);
    }

    public static void encode(SaveModpackLockSettingsC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.enabled);
        // The count written equals the number of UUIDs that follow: with 40 editors it writes 32,
        // and the loop writes the first 32 and breaks on the 33rd, when written has reached 32.
        buffer.writeVarInt(Math.min(MAX_UUIDS, packet.allowedEditors.size()));
        int written = 0;
        for (UUID uuid : packet.allowedEditors) {
            if (written++ >= MAX_UUIDS) {
                break;
            }
            buffer.writeUUID(uuid);
        }
    }

    public static SaveModpackLockSettingsC2SPacket decode(FriendlyByteBuf buffer) {
        boolean enabled = buffer.readBoolean();
        int count = buffer.readVarInt();
        Set<UUID> allowedEditors = new LinkedHashSet<>();
        // Every announced UUID is read, even past the cap, so the buffer position ends at the end
        // of this payload. Only the first 32 distinct ones are added, and duplicates do not count
        // toward the cap.
        for (int i = 0; i < count; i++) {
            UUID uuid = buffer.readUUID();
            if (allowedEditors.size() < MAX_UUIDS) {
                allowedEditors.add(uuid);
            }
        }
        return new SaveModpackLockSettingsC2SPacket(enabled, allowedEditors);
    }

    public static void handle(SaveModpackLockSettingsC2SPacket packet, IPayloadContext context) {
        Player player = context.player();
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (!serverPlayer.createCommandSourceStack().hasPermission(2)) {
            serverPlayer.sendSystemMessage(Component.literal("You do not have permission to edit TACZ Refit settings."));
            return;
        }
        if (!WeaponRecipeStore.canManageLock(serverPlayer.server, serverPlayer.getUUID())) {
            serverPlayer.sendSystemMessage(Component.literal("You are not listed as a TACZ Refit lock editor."));
            return;
        }

        context.enqueueWork(() -> {
            try {
                WeaponRecipeStore.saveLockSettings(serverPlayer.server, new ModpackLockSettings(packet.enabled, packet.allowedEditors));
                serverPlayer.sendSystemMessage(Component.literal("Saved TACZ Refit modpack lock settings."));
            } catch (IOException exception) {
                serverPlayer.sendSystemMessage(Component.literal("Failed to save TACZ Refit modpack lock settings: " + exception.getMessage()));
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
