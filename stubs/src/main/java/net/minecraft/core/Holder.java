// Stand-in for Minecraft's Holder: a registry entry's value, with its id and tags when it is a registered reference.
package net.minecraft.core;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    /** True when this holder is in the given tag; a direct holder is in no tag. */
    boolean is(TagKey<T> tag);

    /** The id of a registered reference, or empty for a direct holder. */
    Optional<ResourceLocation> unwrapKey();

    /** The id as text, or "[unregistered]" for a direct holder. */
    default String getRegisteredName() {
        return unwrapKey().map(ResourceLocation::toString).orElse("[unregistered]");
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    /** A holder of a value that belongs to no registry. */
    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean is(TagKey<T> tag) {
            return false;
        }

        @Override
        public Optional<ResourceLocation> unwrapKey() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return "Direct{" + value + "}";
        }
    }

    /** A registered entry: its id, its value and the tags bound to it. */
    final class Reference<T> implements Holder<T> {
        private final ResourceLocation key;
        private final T value;
        private final Set<TagKey<T>> tags = new LinkedHashSet<>();

        public Reference(ResourceLocation key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceLocation key() {
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public Optional<ResourceLocation> unwrapKey() {
            return Optional.of(key);
        }

        /** Replaces the tags this entry belongs to; the registry calls it when tags are loaded. */
        public void bindTags(Collection<TagKey<T>> newTags) {
            tags.clear();
            tags.addAll(newTags);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
