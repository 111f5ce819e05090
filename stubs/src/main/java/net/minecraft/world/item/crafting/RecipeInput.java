// Stand-in for Minecraft's RecipeInput: the type of what a recipe is matched against; the host matches no recipes.
package net.minecraft.world.item.crafting;

public interface RecipeInput {
}
