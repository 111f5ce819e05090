// Stand-in helper for TaCZ's items: reading and writing the id string a stack keeps in its custom data.
package com.tacz.guns.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

final class IdData {
    /** The id reported for a stack whose custom data names no valid id. */
    static final ResourceLocation EMPTY_ID = ResourceLocation.fromNamespaceAndPath("tacz", "empty");

    private IdData() {
    }

    static ResourceLocation read(ItemStack stack, String key) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null || !data.getUnsafe().contains(key, 8)) {
            return EMPTY_ID;
        }
        ResourceLocation id = ResourceLocation.tryParse(data.getUnsafe().getString(key));
        return id == null ? EMPTY_ID : id;
    }

    static void write(ItemStack stack, String key, ResourceLocation id) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(key, id.toString()));
    }
}
