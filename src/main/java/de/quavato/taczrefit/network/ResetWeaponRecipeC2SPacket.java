/*
 * Carries a request from the client to drop one stored recipe, identified by its category and
 * result id, and applies it on the server. The codec writes the category enum and then the
 * resource location, and decode reads them back in that same order. handle rejects non-server
 * players, players without permission level 2 and players covered by the modpack lock, each with a
 * chat message, before any work is queued. An accepted request loads the store, removes the
 * recipe, saves it and reports back to the player through the coordinator's callback.
 */
package de.quavato.taczrefit.network;

import de.quavato.taczrefit.recipe.RecipeCategory;
import de.quavato.taczrefit.recipe.RefitServerChangeCoordinator;
import de.quavato.taczrefit.recipe.WeaponRecipeStore;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ResetWeaponRecipeC2SPacket implements CustomPacketPayload {
    public static final Type<ResetWeaponRecipeC2SPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tacz_refit", "reset_weapon_recipe")
    );

    /**
     * ofMember pairs the static encode with decode, so the field order in both must match or the
     * category would be read from the id bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ResetWeaponRecipeC2SPacket> STREAM_CODEC = StreamCodec.ofMember(ResetWeaponRecipeC2SPacket::encode, ResetWeaponRecipeC2SPacket::decode);

    private final RecipeCategory category;
    private final ResourceLocation resultId;

    public ResetWeaponRecipeC2SPacket(RecipeCategory category, ResourceLocation resultId) {
        this.category = category;
        this.resultId = resultId;
    }

    public static void encode(ResetWeaponRecipeC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.writeEnum(packet.category);
        buffer.writeResourceLocation(packet.resultId);
    }

    public static ResetWeaponRecipeC2SPacket decode(FriendlyByteBuf buffer) {
        return new ResetWeaponRecipeC2SPacket(
                buffer.readEnum(RecipeCategory.class),
                buffer.readResourceLocation()
        );
    }

    public static void handle(ResetWeaponRecipeC2SPacket packet, IPayloadContext context) {
        Player player = context.player();
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (!serverPlayer.createCommandSourceStack().hasPermission(2)) {
            serverPlayer.sendSystemMessage(Component.literal("You do not have permission to reset TACZ Refit recipes."));
            return;
        }
        if (WeaponRecipeStore.isModpackLockedFor(serverPlayer.server, serverPlayer.getUUID())) {
            serverPlayer.sendSystemMessage(Component.literal("TACZ Refit is locked by this modpack."));
            return;
        }

        // The store is loaded fresh inside the submitted task rather than held, so each reset
        // edits whatever was saved last. The callback receives null on success and a throwable
        // otherwise, which selects between the applied message and the advice to run /reload.
        context.enqueueWork(() -> RefitServerChangeCoordinator.submit(
                serverPlayer.server,
                () -> {
                    WeaponRecipeStore store = WeaponRecipeStore.load(serverPlayer.server);
                    store.removeRecipe(packet.category, packet.resultId);
                    store.save(serverPlayer.server);
                },
                throwable -> serverPlayer.sendSystemMessage(Component.literal(
                        throwable == null
                                ? "Reset and applied TACZ Refit recipe: " + packet.resultId + "."
                                : "Reset TACZ Refit recipe: " + packet.resultId + ", but the automatic reload failed. Use /reload."
                ))
        ));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
