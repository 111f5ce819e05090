/*
 * Carries a client's full set of edited refit recipes to the server and applies them there. The
 * constructor snapshots each recipe, encode and decode cap the stream at 512 recipes of up to 8
 * ingredients each, and handle checks the sender before work is queued on the main thread. There
 * each recipe is rebuilt by sanitizeRecipe, and the whole list goes to
 * RefitServerChangeCoordinator as one change that loads the WeaponRecipeStore, puts every recipe
 * and saves it. The coordinator's completion callback then tells the sender whether that change
 * and the data reload after it succeeded.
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
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SaveWeaponRecipesC2SPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SaveWeaponRecipesC2SPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tacz_refit", "save_weapon_recipes"));

    /**
     * Both directions go through encode and decode below, so the field order written by
     * writeRecipe must match the read order in readRecipe exactly.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SaveWeaponRecipesC2SPacket> STREAM_CODEC =
        StreamCodec.ofMember(SaveWeaponRecipesC2SPacket::encode, SaveWeaponRecipesC2SPacket::decode);

    private static final int MAX_RECIPES = 512;
    private static final int MAX_RECIPE_INGREDIENTS = 8;

    private final List<EditableRecipe> recipes;

    public SaveWeaponRecipesC2SPacket(List<EditableRecipe> recipes) {
        // Each recipe is copied, so edits to the caller's recipes after construction do not change
        // what gets sent.
        this.recipes = recipes.stream().map(EditableRecipe::copy).toList();
    }

    public static void encode(SaveWeaponRecipesC2SPacket packet, FriendlyByteBuf buf) {
        // The count written must equal the number of recipes the loop writes, or decode would read
        // past or short of the data, so both use the same cap. For example 600 recipes write a
        // count of 512 and exactly 512 entries.
        buf.writeVarInt(Math.min(MAX_RECIPES, packet.recipes.size()));
        for (int i = 0; i < packet.recipes.size() && i < MAX_RECIPES; i++) {
            writeRecipe(packet.recipes.get(i), buf);
        }
    }

    public static SaveWeaponRecipesC2SPacket decode(FriendlyByteBuf buf) {
        int count = buf.readVarInt();
        List<EditableRecipe> recipes = new ArrayList<>();
        // Every announced recipe is read even after the cap is reached, so the buffer is fully
        // consumed; only the first 512 are kept.
        for (int i = 0; i < count; i++) {
            EditableRecipe recipe = readRecipe(buf);
            if (recipes.size() < MAX_RECIPES) {
                recipes.add(recipe);
            }
        }
        return new SaveWeaponRecipesC2SPacket(recipes);
    }

    public static void handle(SaveWeaponRecipesC2SPacket packet, IPayloadContext context) {
        ServerPlayer sender = context.player() instanceof ServerPlayer serverPlayer ? serverPlayer : null;
        if (sender == null) {
            return;
        }
        if (!sender.createCommandSourceStack().hasPermission(2)) {
            sender.sendSystemMessage(Component.literal("You do not have permission to import TACZ Refit recipes."));
            return;
        }
        if (WeaponRecipeStore.isModpackLockedFor(sender.server, sender.getUUID())) {
            sender.sendSystemMessage(Component.literal("TACZ Refit is locked by this modpack."));
            return;
        }
        context.enqueueWork(() -> {
            List<EditableRecipe> sanitizedRecipes = new ArrayList<>();
            for (EditableRecipe recipe : packet.recipes) {
                sanitizedRecipes.add(sanitizeRecipe(recipe));
            }
            // Captured before submission so the message reports how many recipes were handed to
            // the store, whether or not the reload succeeds.
            int importedCount = sanitizedRecipes.size();
            // The coordinator may batch this with other changes before reloading server data; a
            // null throwable means both the store update and the reload finished, while an
            // exception from either selects the failure message.
            RefitServerChangeCoordinator.submit(sender.server, () -> {
                WeaponRecipeStore store = WeaponRecipeStore.load(sender.server);
                for (EditableRecipe recipe : sanitizedRecipes) {
                    store.putRecipe(recipe);
                }
                store.save(sender.server);
            }, throwable -> sender.sendSystemMessage(throwable == null
                ? TaczRefitChatMessages.importedRecipes(importedCount)
                : TaczRefitChatMessages.importedRecipesReloadFailed(importedCount)));
        });
    }

    private static void writeRecipe(EditableRecipe recipe, FriendlyByteBuf buf) {
        buf.writeEnum(recipe.category());
        buf.writeResourceLocation(recipe.resultId());
        buf.writeVarInt(recipe.resultCount());
        buf.writeNbt(recipe.resultTag());
        buf.writeBoolean(recipe.enabled());
        buf.writeVarInt(Math.min(MAX_RECIPE_INGREDIENTS, recipe.ingredients().size()));
        for (int i = 0; i < recipe.ingredients().size() && i < MAX_RECIPE_INGREDIENTS; i++) {
            IngredientEntry ingredient = recipe.ingredients().get(i);
            buf.writeBoolean(ingredient.isItemTag());
            buf.writeResourceLocation(ingredient.ingredientId());
            buf.writeNbt(ingredient.tag());
            buf.writeVarInt(ingredient.count());
        }
    }

    private static EditableRecipe readRecipe(FriendlyByteBuf buf) {
        RecipeCategory category = buf.readEnum(RecipeCategory.class);
        ResourceLocation resultId = buf.readResourceLocation();
        int resultCount = buf.readVarInt();
        CompoundTag resultTag = buf.readNbt();
        boolean enabled = buf.readBoolean();
        int ingredientCount = buf.readVarInt();
        List<IngredientEntry> ingredients = new ArrayList<>();
        // All four fields of every announced ingredient are read even when the entry is dropped,
        // keeping the buffer positioned at the next ingredient.
        for (int i = 0; i < ingredientCount; i++) {
            boolean itemTag = buf.readBoolean();
            ResourceLocation ingredientId = buf.readResourceLocation();
            CompoundTag ingredientTag = buf.readNbt();
            int count = buf.readVarInt();
            // An entry is kept only while fewer than 8 are kept and it is an item tag or names a
            // registered item; item tags are not checked against a registry, and their NBT is
            // discarded.
            if (ingredients.size() < MAX_RECIPE_INGREDIENTS && (itemTag || RegistryCompat.hasItem(ingredientId))) {
                ingredients.add(itemTag
                    ? IngredientEntry.itemTag(ingredientId, count)
                    : IngredientEntry.item(ingredientId, ingredientTag, count));
            }
        }
        return new EditableRecipe(category, resultId, ingredients, resultCount, enabled, resultTag);
    }

    /**
     * Repeats readRecipe's filter on the main thread with fresh entries: at most 8 ingredients,
     * item tags kept with id and count only, plain items only if RegistryCompat.hasItem accepts
     * the id. A recipe whose ingredients all fail is still returned, with an empty list.
     */
    private static EditableRecipe sanitizeRecipe(EditableRecipe recipe) {
        List<IngredientEntry> ingredients = new ArrayList<>();
        for (IngredientEntry ingredient : recipe.ingredients()) {
            if (ingredients.size() >= MAX_RECIPE_INGREDIENTS) {
                break;
            }
            if (ingredient.isItemTag()) {
                ingredients.add(IngredientEntry.itemTag(ingredient.ingredientId(), ingredient.count()));
            } else if (RegistryCompat.hasItem(ingredient.itemId())) {
                ingredients.add(IngredientEntry.item(ingredient.itemId(), ingredient.tag(), ingredient.count()));
            }
        }
        return new EditableRecipe(recipe.category(), recipe.resultId(), ingredients, recipe.resultCount(), recipe.enabled(), recipe.resultTag());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
