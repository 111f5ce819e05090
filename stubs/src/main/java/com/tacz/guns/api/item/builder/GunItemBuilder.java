// Stand-in for TaCZ's GunItemBuilder: builds a stack of the gun item carrying a gun id.
package com.tacz.guns.api.item.builder;

import com.tacz.guns.init.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class GunItemBuilder {
    private ResourceLocation id;
    private int count = 1;

    private GunItemBuilder() {
    }

    public static GunItemBuilder create() {
        return new GunItemBuilder();
    }

    public GunItemBuilder setId(ResourceLocation id) {
        this.id = id;
        return this;
    }

    public GunItemBuilder setCount(int count) {
        this.count = Math.max(1, count);
        return this;
    }

    /** The stack; any id is accepted, but building without one throws IllegalStateException. */
    public ItemStack build() {
        if (id == null) {
            throw new IllegalStateException("No gun id set");
        }
        ItemStack stack = new ItemStack(ModItems.MODERN_KINETIC_GUN.get(), count);
        ModItems.MODERN_KINETIC_GUN.get().setGunId(stack, id);
        return stack;
    }
}
