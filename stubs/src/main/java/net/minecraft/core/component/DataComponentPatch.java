// Stand-in for Minecraft's DataComponentPatch: the components a stack sets or removes against its item's defaults.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    // A present Optional sets the component, an empty one removes the item's default.
    private final Map<DataComponentType<?>, Optional<?>> entries;

    private DataComponentPatch(Map<DataComponentType<?>, Optional<?>> entries) {
        this.entries = entries;
    }

    /** Copies the entries in their order; used by ItemStack. */
    public static DataComponentPatch of(Map<DataComponentType<?>, Optional<?>> entries) {
        return entries.isEmpty() ? EMPTY : new DataComponentPatch(Collections.unmodifiableMap(new LinkedHashMap<>(entries)));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataComponentPatch patch && entries.equals(patch.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    /**
     * Prints "{type=>value, !removed}", e.g. {minecraft:custom_data=>{GunId:"tacz:carbine"}}; the
     * value is the component's own text (SNBT for custom data).
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : entries.entrySet()) {
            if (!first) {
                builder.append(", ");
            }
            first = false;
            if (entry.getValue().isPresent()) {
                builder.append(entry.getKey()).append("=>").append(entry.getValue().get());
            } else {
                builder.append('!').append(entry.getKey());
            }
        }
        return builder.append('}').toString();
    }
}
