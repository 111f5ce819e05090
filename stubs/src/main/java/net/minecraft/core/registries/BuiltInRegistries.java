// Stand-in for Minecraft's BuiltInRegistries: the item registry, defaulting to minecraft:air.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    /**
     * Starts empty; the game fills it with every vanilla item.
     */
    public static final Registry<Item> ITEM = new MappedRegistry<>(
            ResourceLocation.withDefaultNamespace("item"), ResourceLocation.withDefaultNamespace("air"));

    private BuiltInRegistries() {
    }
}
