// Stand-in for Minecraft's TagKey: a tag's id within one registry.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(Registries.Key<T> registry, ResourceLocation location) {
    public static <T> TagKey<T> create(Registries.Key<T> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.location() + " / " + location + "]";
    }
}
