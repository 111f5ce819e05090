// Stand-in for Minecraft's Recipe: a loaded recipe of some recipe type.
package net.minecraft.world.item.crafting;

public interface Recipe<T extends RecipeInput> {
    RecipeType<?> getType();
}
