// Stand-in for TaCZ's gun item: one item for every gun, told apart by the id in its custom data.
package com.tacz.guns.item;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ModernKineticGunItem extends Item implements IGun {
    /** The custom data key holding the gun id. */
    public static final String GUN_ID_TAG = "GunId";

    public ModernKineticGunItem(Properties properties) {
        super(properties);
    }

    @Override
    public ResourceLocation getGunId(ItemStack stack) {
        return IdData.read(stack, GUN_ID_TAG);
    }

    public void setGunId(ItemStack stack, ResourceLocation id) {
        IdData.write(stack, GUN_ID_TAG, id);
    }

    /** The indexed gun's name; an id not in the index keeps the item's own name. */
    @Override
    public Component getName(ItemStack stack) {
        return TimelessAPI.getCommonGunIndex(getGunId(stack))
                .<Component>map(index -> Component.translatable(index.getPojo().getName()))
                .orElseGet(() -> super.getName(stack));
    }
}
