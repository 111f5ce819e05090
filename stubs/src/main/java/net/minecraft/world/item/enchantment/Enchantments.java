// Stand-in for Minecraft's enchantment registry: the host's enchantments, filled from host data at bootstrap.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceLocation;

public final class Enchantments {
    /** The enchantments known to the host, by id (e.g. minecraft:sharpness). */
    public static final MappedRegistry<Enchantment> REGISTRY =
            new MappedRegistry<>(ResourceLocation.withDefaultNamespace("enchantment"), null);

    private Enchantments() {
    }
}
