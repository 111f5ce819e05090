// Stand-in for TaCZ's ModRecipe: the gunsmith-table recipe type and its serializer, registered with the recipe manager.
package com.tacz.guns.init;

import com.tacz.guns.crafting.GunSmithTableRecipe;
import com.tacz.guns.crafting.GunSmithTableSerializer;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;

public final class ModRecipe {
    private static final ResourceLocation GUN_SMITH_TABLE_ID = ResourceLocation.fromNamespaceAndPath("tacz", "gun_smith_table_crafting");
    private static final RecipeType<GunSmithTableRecipe> GUN_SMITH_TABLE_TYPE = RecipeType.simple(GUN_SMITH_TABLE_ID);
    private static final GunSmithTableSerializer GUN_SMITH_TABLE_SERIALIZER_INSTANCE = new GunSmithTableSerializer();

    public static final Supplier<RecipeType<GunSmithTableRecipe>> GUN_SMITH_TABLE_CRAFTING = () -> GUN_SMITH_TABLE_TYPE;

    static {
        RecipeManager.registerSerializer(GUN_SMITH_TABLE_ID, GUN_SMITH_TABLE_SERIALIZER_INSTANCE);
    }

    private ModRecipe() {
    }

    /** Stand-in member: makes sure the serializer is registered (class initialisation does it). */
    public static void init() {
    }
}
