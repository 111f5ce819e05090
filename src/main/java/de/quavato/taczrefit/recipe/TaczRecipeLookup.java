/*
 * Reads the server's current gun smith table recipes into EditableRecipe form. Each recipe's
 * output is classified as a gun, attachment or ammo, checked in that order, and recipes whose
 * output is none of these are skipped. Results are kept in a LinkedHashMap by key, so when several
 * recipes share a category and result id the last one wins while keeping the first one's position.
 * Every converted recipe is enabled and takes the output's count and portable tag.
 */
package de.quavato.taczrefit.recipe;

import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.crafting.GunSmithTableIngredient;
import com.tacz.guns.crafting.GunSmithTableRecipe;
import com.tacz.guns.init.ModRecipe;

import de.quavato.taczrefit.util.RegistryCompat;
import de.quavato.taczrefit.util.StackCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;

public final class TaczRecipeLookup {
    private TaczRecipeLookup() {
    }

    public static List<EditableRecipe> loadCurrentRecipes(MinecraftServer server) {
        Map<String, EditableRecipe> recipes = new LinkedHashMap<>();
        server.getRecipeManager().getAllRecipesFor(ModRecipe.GUN_SMITH_TABLE_CRAFTING.get())
            .forEach(recipe -> {
                EditableRecipe editableRecipe = toEditableRecipe(recipe.value());
                if (editableRecipe != null) {
                    recipes.put(editableRecipe.key(), editableRecipe);
                }
            });
        return new ArrayList<>(recipes.values());
    }

    /**
     * Returns null when the output is neither gun, attachment nor ammo; an output matching more
     * than one of these is classified by the first check that succeeds.
     */
    private static EditableRecipe toEditableRecipe(GunSmithTableRecipe recipe) {
        ItemStack output = recipe.getOutput();
        IGun gun = IGun.getIGunOrNull(output);
        if (gun != null) {
            return new EditableRecipe(
                RecipeCategory.WEAPONS,
                gun.getGunId(output),
                convertIngredients(recipe.getInputs()),
                output.getCount(),
                true,
                StackCompat.getPortableTag(output)
            );
        }
        IAttachment attachment = IAttachment.getIAttachmentOrNull(output);
        if (attachment != null) {
            return new EditableRecipe(
                RecipeCategory.ATTACHMENTS,
                attachment.getAttachmentId(output),
                convertIngredients(recipe.getInputs()),
                output.getCount(),
                true,
                StackCompat.getPortableTag(output)
            );
        }
        IAmmo ammo = IAmmo.getIAmmoOrNull(output);
        if (ammo != null) {
            return new EditableRecipe(
                RecipeCategory.AMMO,
                ammo.getAmmoId(output),
                convertIngredients(recipe.getInputs()),
                output.getCount(),
                true,
                StackCompat.getPortableTag(output)
            );
        }
        return null;
    }

    private static List<IngredientEntry> convertIngredients(List<GunSmithTableIngredient> inputs) {
        List<IngredientEntry> ingredients = new ArrayList<>();
        for (GunSmithTableIngredient input : inputs) {
            // An input accepting several items is reduced to its first matching stack, so
            // tag-based inputs become single concrete item entries and no item-tag entries are
            // produced here.
            ItemStack[] matchingStacks = input.getIngredient().getItems();
            // Inputs matching nothing are dropped rather than failing the whole recipe.
            if (matchingStacks.length == 0) {
                continue;
            }
            ItemStack stack = matchingStacks[0];
            ResourceLocation itemId = RegistryCompat.getItemId(stack.getItem());
            // Items without a registry id are skipped; the count comes from the gun smith input,
            // not from the matched stack.
            if (itemId != null) {
                ingredients.add(new IngredientEntry(
                    itemId,
                    StackCompat.getPortableTag(stack),
                    input.getCount()
                ));
            }
        }
        return ingredients;
    }
}
