// Stand-in for TaCZ's IGun: the gun item interface, giving a stack's gun id.
package com.tacz.guns.api.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IGun {
    /** The stack's item as IGun, or null when it is no gun item. */
    static IGun getIGunOrNull(ItemStack stack) {
        if (stack == null) {
            return null;
        }
        return stack.getItem() instanceof IGun value ? value : null;
    }

    /** The gun id in the stack's custom data (key "GunId"), or tacz:empty when missing. */
    ResourceLocation getGunId(ItemStack stack);
}
