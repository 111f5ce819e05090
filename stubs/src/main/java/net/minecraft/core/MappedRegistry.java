// Stand-in for Minecraft's MappedRegistry: an ordered id-to-value registry with tag bindings and an optional default entry.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * The game keeps default-entry handling in a separate DefaultedMappedRegistry and keys entries by
 * ResourceKey. Here one class does both: it is keyed by ResourceLocation and falls back to the
 * entry named by defaultKey.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceLocation registryName;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Set<TagKey<T>> tagNames = new LinkedHashSet<>();

    /** A registry whose unknown ids and values resolve to the entry under defaultKey (null for none). */
    public MappedRegistry(ResourceLocation registryName, ResourceLocation defaultKey) {
        this.registryName = registryName;
        this.defaultKey = defaultKey;
    }

    /**
     * No frozen state is checked, so entries can be added at any time. The game's registries throw
     * once they are frozen at startup.
     */
    public synchronized Holder.Reference<T> register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + registryName);
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + registryName + ": " + id);
        }
        Holder.Reference<T> reference = new Holder.Reference<>(id, value);
        byId.put(id, reference);
        byValue.put(value, reference);
        return reference;
    }

    /**
     * Replaces every tag binding: each tag maps to the entries it holds. Tags with no entries are
     * still listed by getTagNames.
     */
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> tags) {
        Map<Holder.Reference<T>, Set<TagKey<T>>> perEntry = new IdentityHashMap<>();
        for (Holder.Reference<T> reference : byId.values()) {
            perEntry.put(reference, new LinkedHashSet<>());
        }
        tags.forEach((tag, holders) -> {
            for (Holder<T> holder : holders) {
                if (holder instanceof Holder.Reference<T> reference && perEntry.containsKey(reference)) {
                    perEntry.get(reference).add(tag);
                }
            }
        });
        perEntry.forEach(Holder.Reference::bindTags);
        tagNames.clear();
        tagNames.addAll(tags.keySet());
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public synchronized Optional<T> getOptional(ResourceLocation id) {
        Holder.Reference<T> reference = id == null ? null : byId.get(id);
        return reference == null ? Optional.empty() : Optional.of(reference.value());
    }

    @Override
    public synchronized T get(ResourceLocation id) {
        Optional<T> value = getOptional(id);
        if (value.isPresent()) {
            return value.get();
        }
        return defaultKey == null ? null : getOptional(defaultKey).orElse(null);
    }

    @Override
    public synchronized ResourceLocation getKey(T value) {
        Holder.Reference<T> reference = value == null ? null : byValue.get(value);
        return reference != null ? reference.key() : defaultKey;
    }

    @Override
    public synchronized Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public synchronized Stream<T> stream() {
        return byId.values().stream().map(Holder.Reference::value).toList().stream();
    }

    @Override
    public synchronized Stream<TagKey<T>> getTagNames() {
        return List.copyOf(tagNames).stream();
    }

    @Override
    public synchronized Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference != null ? reference : Holder.direct(value);
    }

    @Override
    public synchronized Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public String toString() {
        return "Registry[" + registryName + "]";
    }
}
