// Stand-in for TaCZ's IAmmo: the ammo item interface, giving a stack's ammo id.
package com.tacz.guns.api.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IAmmo {
    /** The stack's item as IAmmo, or null when it is no ammo item. */
    static IAmmo getIAmmoOrNull(ItemStack stack) {
        if (stack == null) {
            return null;
        }
        return stack.getItem() instanceof IAmmo value ? value : null;
    }

    /** The ammo id in the stack's custom data (key "AmmoId"), or tacz:empty when missing. */
    ResourceLocation getAmmoId(ItemStack stack);
}
