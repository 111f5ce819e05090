/*
 * Carries the refit editor's data from server to client: the merged recipe list, the base recipe
 * list, the keys of stored recipes and the lock state. Every constructor ends in the full one,
 * which maps each recipe through EditableRecipe.copy into an unmodifiable list and copies the key
 * set into a new LinkedHashSet. encode writes and decode reads the fields in one fixed order: two
 * length-prefixed recipe lists, the key set, two booleans and the editor UUID string, with
 * writeRecipe and readRecipe handling one recipe each. On the client, handle queues the data for
 * ClientScreenOpenQueue.
 */
package de.quavato.taczrefit.network;

import de.quavato.taczrefit.client.ClientScreenOpenQueue;
import de.quavato.taczrefit.recipe.EditableRecipe;
import de.quavato.taczrefit.recipe.IngredientEntry;
import de.quavato.taczrefit.recipe.RecipeCategory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class OpenRefitScreenS2CPacket implements CustomPacketPayload
{
    public static final Type<OpenRefitScreenS2CPacket> TYPE =
            new Type<>(
                    ResourceLocation.fromNamespaceAndPath(
                            "tacz_refit",
                            "open_refit_screen"
                    )
            );

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenRefitScreenS2CPacket> STREAM_CODEC =
            StreamCodec.ofMember(
                    OpenRefitScreenS2CPacket::encode,
                    OpenRefitScreenS2CPacket::decode
            );

    private final List<EditableRecipe> recipes;
    private final List<EditableRecipe> baseRecipes;
    private final Set<String> customRecipeKeys;
    private final boolean modpackLocked;
    private final boolean lockEnabled;
    private final String lockEditorUuids;

    /**
     * With a single list, the same recipes serve as both merged and base lists, with no custom
     * keys, no lock and no editors.
     */
    public OpenRefitScreenS2CPacket(List<EditableRecipe> recipes)
    {
        this(
                recipes,
                recipes,
                Set.of(),
                false,
                false,
                ""
        );
    }

    /**
     * Like the single-list form, but marks the given keys as custom.
     */
    public OpenRefitScreenS2CPacket(
            List<EditableRecipe> recipes,
            Set<String> customRecipeKeys
    )
    {
        this(
                recipes,
                recipes,
                customRecipeKeys,
                false,
                false,
                ""
        );
    }

    /**
     * Keeps the per-player lock flag but reports the lock as not enabled and sends an empty editor
     * string.
     */
    public OpenRefitScreenS2CPacket(
            List<EditableRecipe> recipes,
            List<EditableRecipe> baseRecipes,
            Set<String> customRecipeKeys,
            boolean modpackLocked
    )
    {
        this(
                recipes,
                baseRecipes,
                customRecipeKeys,
                modpackLocked,
                false,
                ""
        );
    }

    public OpenRefitScreenS2CPacket(
            List<EditableRecipe> recipes,
            List<EditableRecipe> baseRecipes,
            Set<String> customRecipeKeys,
            boolean modpackLocked,
            boolean lockEnabled,
            String lockEditorUuids
    )
    {
        // Stream.toList yields an unmodifiable list, so the packet's lists cannot be changed after
        // construction.
        this.recipes = recipes.stream()
                .map(EditableRecipe::copy)
                .toList();

        this.baseRecipes = baseRecipes.stream()
                .map(EditableRecipe::copy)
                .toList();

        // A LinkedHashSet keeps the caller's iteration order, and that order is what encode puts
        // on the wire.
        this.customRecipeKeys = new LinkedHashSet<>(customRecipeKeys);
        this.modpackLocked = modpackLocked;
        this.lockEnabled = lockEnabled;
        this.lockEditorUuids = lockEditorUuids;
    }

    /**
     * Field order here must match decode exactly, since nothing on the wire names a field; a field
     * added here must be read at the same point in decode.
     */
    public static void encode(
            OpenRefitScreenS2CPacket message,
            FriendlyByteBuf buffer
    )
    {
        // Each collection is prefixed by its size as a VarInt so decode knows how many entries
        // follow.
        buffer.writeVarInt(message.recipes.size());

        for (EditableRecipe recipe : message.recipes)
        {
            writeRecipe(buffer, recipe);
        }

        buffer.writeVarInt(message.baseRecipes.size());

        for (EditableRecipe recipe : message.baseRecipes)
        {
            writeRecipe(buffer, recipe);
        }

        buffer.writeVarInt(message.customRecipeKeys.size());

        for (String customRecipeKey : message.customRecipeKeys)
        {
            buffer.writeUtf(customRecipeKey);
        }

        buffer.writeBoolean(message.modpackLocked);
        buffer.writeBoolean(message.lockEnabled);
        buffer.writeUtf(message.lockEditorUuids);
    }

    /**
     * The decoded data passes through the full constructor, so recipes are copied once more and
     * the key set again keeps wire order.
     */
    public static OpenRefitScreenS2CPacket decode(FriendlyByteBuf buffer)
    {
        int recipeCount = buffer.readVarInt();
        List<EditableRecipe> recipes = new ArrayList<>();

        for (int index = 0; index < recipeCount; index++)
        {
            recipes.add(readRecipe(buffer));
        }

        int baseRecipeCount = buffer.readVarInt();
        List<EditableRecipe> baseRecipes = new ArrayList<>();

        for (int index = 0; index < baseRecipeCount; index++)
        {
            baseRecipes.add(readRecipe(buffer));
        }

        int customRecipeKeyCount = buffer.readVarInt();
        Set<String> customRecipeKeys = new LinkedHashSet<>();

        for (int index = 0; index < customRecipeKeyCount; index++)
        {
            customRecipeKeys.add(buffer.readUtf());
        }

        boolean modpackLocked = buffer.readBoolean();
        boolean lockEnabled = buffer.readBoolean();
        String lockEditorUuids = buffer.readUtf();

        return new OpenRefitScreenS2CPacket(
                recipes,
                baseRecipes,
                customRecipeKeys,
                modpackLocked,
                lockEnabled,
                lockEditorUuids
        );
    }

    /**
     * Per recipe, the layout is category, result id, result count, result NBT, enabled flag, then
     * a counted ingredient list. writeNbt accepts a null tag, and readNbt returns null for it, so
     * recipes without a result tag round-trip.
     */
    private static void writeRecipe(
            FriendlyByteBuf buffer,
            EditableRecipe recipe
    )
    {
        // writeEnum writes the constant's ordinal, so reordering RecipeCategory constants changes
        // what existing packets mean.
        buffer.writeEnum(recipe.category());
        buffer.writeResourceLocation(recipe.resultId());
        buffer.writeVarInt(recipe.resultCount());
        buffer.writeNbt(recipe.resultTag());
        buffer.writeBoolean(recipe.enabled());

        buffer.writeVarInt(recipe.ingredients().size());

        for (IngredientEntry ingredient : recipe.ingredients())
        {
            // Each ingredient is written as kind flag, id, NBT tag, then count, matching the read
            // order below.
            buffer.writeBoolean(ingredient.isItemTag());
            buffer.writeResourceLocation(ingredient.ingredientId());
            buffer.writeNbt(ingredient.tag());
            buffer.writeVarInt(ingredient.count());
        }
    }

    private static EditableRecipe readRecipe(FriendlyByteBuf buffer)
    {
        RecipeCategory category =
                buffer.readEnum(RecipeCategory.class);

        ResourceLocation resultId = buffer.readResourceLocation();
        int resultCount = buffer.readVarInt();
        CompoundTag resultTag = buffer.readNbt();
        boolean enabled = buffer.readBoolean();

        int ingredientCount = buffer.readVarInt();
        List<IngredientEntry> ingredients = new ArrayList<>();

        for (int index = 0; index < ingredientCount; index++)
        {
            boolean isItemTag = buffer.readBoolean();
            ResourceLocation ingredientId = buffer.readResourceLocation();
            CompoundTag tag = buffer.readNbt();
            int count = buffer.readVarInt();

            // For item-tag ingredients the NBT just read is not used, since
            // IngredientEntry.itemTag takes only the id and count; the tag is kept only for plain
            // item ingredients.
            IngredientEntry ingredient =
                    isItemTag
                    ? IngredientEntry.itemTag(ingredientId, count)
                    : IngredientEntry.item(ingredientId, tag, count);

            ingredients.add(ingredient);
        }

        // The constructor's argument order differs from the wire order: ingredients come before
        // resultCount here, although the count was read first.
        return new EditableRecipe(
                category,
                resultId,
                ingredients,
                resultCount,
                enabled,
                resultTag
        );
    }

    /**
     * enqueueWork hands the screen call to the game's main-thread queue instead of running it
     * directly in the handler.
     */
    public static void handle(
            OpenRefitScreenS2CPacket message,
            IPayloadContext context
    )
    {
        context.enqueueWork(() ->
                ClientScreenOpenQueue.openAfterCommandScreenCloses(
                        message.recipes,
                        message.baseRecipes,
                        message.customRecipeKeys,
                        message.modpackLocked,
                        message.lockEnabled,
                        message.lockEditorUuids));
    }

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }
}
