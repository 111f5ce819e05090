// Stand-in for TaCZ's ammo item: one item for every ammo, told apart by the id in its custom data.
package com.tacz.guns.item;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAmmo;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AmmoItem extends Item implements IAmmo {
    /** The custom data key holding the ammo id. */
    public static final String AMMO_ID_TAG = "AmmoId";

    public AmmoItem(Properties properties) {
        super(properties);
    }

    @Override
    public ResourceLocation getAmmoId(ItemStack stack) {
        return IdData.read(stack, AMMO_ID_TAG);
    }

    public void setAmmoId(ItemStack stack, ResourceLocation id) {
        IdData.write(stack, AMMO_ID_TAG, id);
    }

    /** The indexed ammo's name; an id not in the index keeps the item's own name. */
    @Override
    public Component getName(ItemStack stack) {
        return TimelessAPI.getCommonAmmoIndex(getAmmoId(stack))
                .<Component>map(index -> Component.translatable(index.getPojo().getName()))
                .orElseGet(() -> super.getName(stack));
    }
}
