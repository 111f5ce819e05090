// Stand-in for Minecraft's DataComponentType: the id of one kind of item data component.
package net.minecraft.core.component;

import net.minecraft.resources.ResourceLocation;

public final class DataComponentType<T> {
    private final ResourceLocation id;

    /** Created by DataComponents; a type is compared by identity. */
    DataComponentType(ResourceLocation id) {
        this.id = id;
    }

    /** The component's id as "ns:path", the way patches print it. */
    @Override
    public String toString() {
        return id.toString();
    }
}
