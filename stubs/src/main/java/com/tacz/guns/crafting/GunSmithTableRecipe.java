// Stand-in for TaCZ's GunSmithTableRecipe: a gunsmith-table recipe's inputs and output stack.
package com.tacz.guns.crafting;

import com.tacz.guns.init.ModRecipe;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Only getType is defined here, though a real Minecraft Recipe must also supply its serializer and
 * result item.
 */
public class GunSmithTableRecipe implements Recipe<RecipeInput> {
    private final ItemStack output;
    private final List<GunSmithTableIngredient> inputs;

    public GunSmithTableRecipe(ItemStack output, List<GunSmithTableIngredient> inputs) {
        this.output = output;
        this.inputs = List.copyOf(inputs);
    }

    /** The crafted stack (the recipe's own instance). */
    public ItemStack getOutput() {
        return output;
    }

    public List<GunSmithTableIngredient> getInputs() {
        return inputs;
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipe.GUN_SMITH_TABLE_CRAFTING.get();
    }
}
