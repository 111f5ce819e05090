// Stand-in for Minecraft's Registry: ids mapped to values, with item tags, as the project reads the item registry.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> {
    boolean containsKey(ResourceLocation id);

    Optional<T> getOptional(ResourceLocation id);

    /** The value for the id; a registry with a default value gives that default for an unknown id, others null. */
    T get(ResourceLocation id);

    /** The id of a registered value; a registry with a default gives the default id for an unknown value, others null. */
    ResourceLocation getKey(T value);

    Set<ResourceLocation> keySet();

    Stream<T> stream();

    /** The tags that have at least been declared for this registry. */
    Stream<TagKey<T>> getTagNames();

    /** The registered reference of a value, or a direct holder if the value is not registered. */
    Holder<T> wrapAsHolder(T value);

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (!(registry instanceof MappedRegistry<V> mapped)) {
            throw new IllegalArgumentException("Registry cannot take new entries: " + registry);
        }
        mapped.register(id, value);
        return value;
    }
}
