/*
 * Looks up items in the built-in item registry by resource location, and finds an item's id.
 * Unregistered ids give null instead of throwing.
 */
package de.quavato.taczrefit.util;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class RegistryCompat {
    private RegistryCompat() {
    }

    public static boolean hasItem(ResourceLocation itemId) {
        return BuiltInRegistries.ITEM.containsKey(itemId);
    }

    public static Item getItem(ResourceLocation itemId) {
        // Callers must check for null or call hasItem first.
        return BuiltInRegistries.ITEM.getOptional(itemId).orElse(null);
    }

    public static ResourceLocation getItemId(Item item) {
        return BuiltInRegistries.ITEM.getKey(item);
    }
}
