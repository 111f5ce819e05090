/*
 * Sends a full edited recipe from the client and saves it on the server: its category, result id,
 * count, result NBT, enabled flag and ingredient list. Ingredients are filtered twice, once in
 * decode and again by sanitizeRecipe in handle, down to at most eight entries. Plain item entries
 * are kept only if their item exists in the registry, while item-tag ingredients pass without a
 * registry check. handle checks permission level 2 and the modpack lock, then queues a task that
 * sanitizes, stores and saves the recipe and replies through the chat message helpers.
 */
package de.quavato.taczrefit.network;

import de.quavato.taczrefit.chat.TaczRefitChatMessages;
import de.quavato.taczrefit.recipe.EditableRecipe;
import de.quavato.taczrefit.recipe.IngredientEntry;
import de.quavato.taczrefit.recipe.RecipeCategory;
import de.quavato.taczrefit.recipe.RefitServerChangeCoordinator;
import de.quavato.taczrefit.recipe.WeaponRecipeStore;
import de.quavato.taczrefit.util.RegistryCompat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SaveWeaponRecipeC2SPacket implements CustomPacketPayload {
    public static final Type<SaveWeaponRecipeC2SPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tacz_refit", "save_weapon_recipe")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, SaveWeaponRecipeC2SPacket> STREAM_CODEC = StreamCodec.ofMember(SaveWeaponRecipeC2SPacket::encode, SaveWeaponRecipeC2SPacket::decode);
    /**
     * Cap on ingredients kept; later entries are dropped, not rejected.
     */
    private static final int MAX_RECIPE_INGREDIENTS = 8;

    private final EditableRecipe recipe;

    public SaveWeaponRecipeC2SPacket(EditableRecipe recipe) {
        // The packet stores what recipe.copy() returns, not the passed instance, and encode reads
        // from that stored recipe.
        this.recipe = recipe.copy();
    }

    public static void encode(SaveWeaponRecipeC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.writeEnum(packet.recipe.category());
        buffer.writeResourceLocation(packet.recipe.resultId());
        buffer.writeVarInt(packet.recipe.resultCount());
        buffer.writeNbt(packet.recipe.resultTag());
        buffer.writeBoolean(packet.recipe.enabled());
        // The full ingredient count is written without the cap; decode on the receiving side
        // applies the eight-entry limit.
        buffer.writeVarInt(packet.recipe.ingredients().size());
        for (IngredientEntry ingredient : packet.recipe.ingredients()) {
            buffer.writeBoolean(ingredient.isItemTag());
            buffer.writeResourceLocation(ingredient.ingredientId());
            buffer.writeNbt(ingredient.tag());
            buffer.writeVarInt(ingredient.count());
        }
    }

    public static SaveWeaponRecipeC2SPacket decode(FriendlyByteBuf buffer) {
        RecipeCategory category = buffer.readEnum(RecipeCategory.class);
        ResourceLocation resultId = buffer.readResourceLocation();
        int resultCount = buffer.readVarInt();
        CompoundTag resultTag = buffer.readNbt();
        boolean enabled = buffer.readBoolean();
        int ingredientCount = buffer.readVarInt();
        List<IngredientEntry> ingredients = new ArrayList<>();
        // All four fields of each entry are read before the skip test so the buffer stays aligned
        // for the next entry. Example: with ten valid item entries, the first eight are added and
        // the last two are read and discarded. An item id missing from the registry is skipped and
        // does not use up a slot.
        for (int i = 0; i < ingredientCount; i++) {
            boolean itemTag = buffer.readBoolean();
            ResourceLocation ingredientId = buffer.readResourceLocation();
            CompoundTag tag = buffer.readNbt();
            int count = buffer.readVarInt();
            if (ingredients.size() >= MAX_RECIPE_INGREDIENTS || (!itemTag && !RegistryCompat.hasItem(ingredientId))) {
                continue;
            }
            // Item-tag entries are rebuilt from id and count only, so the NBT read for them is
            // dropped.
            ingredients.add(itemTag
                    ? IngredientEntry.itemTag(ingredientId, count)
                    : IngredientEntry.item(ingredientId, tag, count));
        }
        return new SaveWeaponRecipeC2SPacket(new EditableRecipe(category, resultId, ingredients, resultCount, enabled, resultTag));
    }

    public static void handle(SaveWeaponRecipeC2SPacket packet, IPayloadContext context) {
        Player player = context.player();
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (!serverPlayer.createCommandSourceStack().hasPermission(2)) {
            serverPlayer.sendSystemMessage(Component.literal("You do not have permission to edit TACZ Refit recipes."));
            return;
        }
        if (WeaponRecipeStore.isModpackLockedFor(serverPlayer.server, serverPlayer.getUUID())) {
            serverPlayer.sendSystemMessage(Component.literal("TACZ Refit is locked by this modpack."));
            return;
        }

        context.enqueueWork(() -> {
            // The same filter runs again on the packet's recipe inside the queued work, before the
            // store is touched.
            EditableRecipe sanitizedRecipe = sanitizeRecipe(packet.recipe);
            RefitServerChangeCoordinator.submit(
                    serverPlayer.server,
                    () -> {
                        // The store is loaded inside the task and saved after the put, so the
                        // write is built on the latest saved state.
                        WeaponRecipeStore store = WeaponRecipeStore.load(serverPlayer.server);
                        store.putRecipe(sanitizedRecipe);
                        store.save(serverPlayer.server);
                    },
                    throwable -> serverPlayer.sendSystemMessage(
                            throwable == null
                                    ? TaczRefitChatMessages.savedRecipe(Component.literal(sanitizedRecipe.resultId().toString()))
                                    : TaczRefitChatMessages.savedRecipeReloadFailed(Component.literal(sanitizedRecipe.resultId().toString()))
                    )
            );
        });
    }

    /**
     * Builds a new EditableRecipe with the same category, result id, count, enabled flag and
     * result tag, and an ingredient list limited to eight entries. Item tags are kept by id and
     * count. Plain items are kept with their NBT only when RegistryCompat.hasItem accepts their
     * itemId, and rejected items do not count toward the limit.
     */
    private static EditableRecipe sanitizeRecipe(EditableRecipe recipe) {
        List<IngredientEntry> ingredients = new ArrayList<>();
        for (IngredientEntry ingredient : recipe.ingredients()) {
            if (ingredients.size() >= MAX_RECIPE_INGREDIENTS) {
                break;
            }
            if (ingredient.isItemTag()) {
                ingredients.add(IngredientEntry.itemTag(ingredient.ingredientId(), ingredient.count()));
                continue;
            }
            if (RegistryCompat.hasItem(ingredient.itemId())) {
                ingredients.add(IngredientEntry.item(ingredient.itemId(), ingredient.tag(), ingredient.count()));
            }
        }

        return new EditableRecipe(
                recipe.category(),
                recipe.resultId(),
                ingredients,
                recipe.resultCount(),
                recipe.enabled(),
                recipe.resultTag()
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
