// Stand-in for TaCZ's GunSmithTableIngredient: one gunsmith-table input, an ingredient and how many are needed.
package com.tacz.guns.crafting;

import net.minecraft.world.item.crafting.Ingredient;

public final class GunSmithTableIngredient {
    private final Ingredient ingredient;
    private final int count;

    public GunSmithTableIngredient(Ingredient ingredient, int count) {
        this.ingredient = ingredient;
        this.count = count;
    }

    public Ingredient getIngredient() {
        return ingredient;
    }

    public int getCount() {
        return count;
    }
}
