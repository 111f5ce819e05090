// Stand-in for Minecraft's DataComponents: the item data component types the project and the host use.
package net.minecraft.core.component;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * These types carry only an id, with no codec and no registry entry, unlike the game's.
 */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments");
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments");

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name) {
        return new DataComponentType<>(ResourceLocation.withDefaultNamespace(name));
    }
}
