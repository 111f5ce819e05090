// Stand-in for Minecraft's RecipeSerializer: reads one recipe type's JSON into a recipe.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T extends Recipe<?>> {
    /**
     * Stand-in member: builds the recipe from its JSON file. Malformed JSON throws
     * com.google.gson.JsonParseException (or IllegalArgumentException), and the recipe is skipped.
     */
    T fromJson(ResourceLocation recipeId, JsonObject json);
}
