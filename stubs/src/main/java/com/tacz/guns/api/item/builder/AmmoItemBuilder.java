// Stand-in for TaCZ's AmmoItemBuilder: builds a stack of the ammo item carrying a ammo id.
package com.tacz.guns.api.item.builder;

import com.tacz.guns.init.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class AmmoItemBuilder {
    private ResourceLocation id;
    private int count = 1;

    private AmmoItemBuilder() {
    }

    public static AmmoItemBuilder create() {
        return new AmmoItemBuilder();
    }

    public AmmoItemBuilder setId(ResourceLocation id) {
        this.id = id;
        return this;
    }

    public AmmoItemBuilder setCount(int count) {
        this.count = Math.max(1, count);
        return this;
    }

    /** The stack; any id is accepted, but building without one throws IllegalStateException. */
    public ItemStack build() {
        if (id == null) {
            throw new IllegalStateException("No ammo id set");
        }
        ItemStack stack = new ItemStack(ModItems.AMMO.get(), count);
        ModItems.AMMO.get().setAmmoId(stack, id);
        return stack;
    }
}
