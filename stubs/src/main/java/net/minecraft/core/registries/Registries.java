// Stand-in for Minecraft's Registries: the keys naming registries, here only the item registry used for item tags.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class Registries {
    /** The item registry's key; TagKey.create(Registries.ITEM, id) names an item tag. */
    public static final Key<Item> ITEM = new Key<>(ResourceLocation.withDefaultNamespace("item"));

    private Registries() {
    }

    /**
     * The key of a registry whose entries are of type T. The game types it as a resource key of
     * the registry; only its id is needed here.
     */
    public record Key<T>(ResourceLocation location) {
        @Override
        public String toString() {
            return "ResourceKey[minecraft:root / " + location + "]";
        }
    }
}
