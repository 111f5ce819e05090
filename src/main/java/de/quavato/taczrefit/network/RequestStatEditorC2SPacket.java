/*
 * Sent from the client to ask the server for the stat editor data of one entry, identified by
 * category and id. The server handler keeps only ServerPlayer senders. On the work queue it
 * refuses players below permission level 2 and players the modpack lock applies to, and silently
 * ignores AMMO. Otherwise it looads the stored stat override for the entry, builds a snapshot
 * through TaczStatDataService, and replies with OpenStatEditorS2CPacket, or with a chat message
 * when no snapshot is produced.
 */
package de.quavato.taczrefit.network;

import de.quavato.taczrefit.recipe.RecipeCategory;
import de.quavato.taczrefit.recipe.WeaponRecipeStore;
import de.quavato.taczrefit.stats.TaczStatDataService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class RequestStatEditorC2SPacket implements CustomPacketPayload
{
    public static final Type<RequestStatEditorC2SPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tacz_refit", "request_stat_editor"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestStatEditorC2SPacket> STREAM_CODEC =
            StreamCodec.ofMember(RequestStatEditorC2SPacket::encode, RequestStatEditorC2SPacket::decode);

    private final RecipeCategory category;
    private final ResourceLocation entryId;

    public RequestStatEditorC2SPacket(RecipeCategory category, ResourceLocation entryId)
    {
        this.category = category;
        this.entryId = entryId;
    }

    /**
     * Category as an enum ordinal, then the entry id; decode reads them back in the same order.
     */
    public static void encode(RequestStatEditorC2SPacket message, FriendlyByteBuf buffer)
    {
        buffer.writeEnum(message.category);
        buffer.writeResourceLocation(message.entryId);
    }

    public static RequestStatEditorC2SPacket decode(FriendlyByteBuf buffer)
    {
        return new RequestStatEditorC2SPacket(
                buffer.readEnum(RecipeCategory.class),
                buffer.readResourceLocation());
    }

    public static void handle(RequestStatEditorC2SPacket message, IPayloadContext context)
    {
        // A sender that is not a ServerPlayer makes the handler return before any work is queued.
        ServerPlayer player = context.player() instanceof ServerPlayer serverPlayer
                ? serverPlayer : null;
        if (player == null)
        {
            return;
        }

        context.enqueueWork(() -> {
            // This packet arrives without passing through the command's requires check, so the
            // same level-2 permission test is applied here.
            if (!player.createCommandSourceStack().hasPermission(2))
            {
                player.sendSystemMessage(Component.literal(
                        "You do not have permission to edit TACZ Refit stats."));
                return;
            }
            // The lock check comes after the permission check, so a player without permission gets
            // the permission message even when the pack is locked.
            if (WeaponRecipeStore.isModpackLockedFor(player.server, player.getUUID()))
            {
                player.sendSystemMessage(Component.literal("TACZ Refit is locked by this modpack."));
                return;
            }
            // AMMO requests end here with no reply or message to the player.
            if (message.category == RecipeCategory.AMMO)
            {
                return;
            }

            // The store is loaded fresh on each request, so the override reflects whatever was
            // last saved.
            var store = WeaponRecipeStore.load(player.server);
            var override = store.getStatOverride(message.category, message.entryId);
            // The override is passed into the snapshot so currentValues can differ from
            // baseValues; an empty result sends a chat message instead of the editor packet.
            TaczStatDataService.createSnapshot(
                            player.server, message.category, message.entryId, override)
                    .ifPresentOrElse(snapshot -> NetworkHandler.sendToPlayer(player,
                                    new OpenStatEditorS2CPacket(
                                            message.category,
                                            message.entryId,
                                            snapshot.baseValues(),
                                            snapshot.currentValues())),
                            () -> player.sendSystemMessage(Component.literal(
                                    "TACZ could not load the selected stat data.")));
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }
}
