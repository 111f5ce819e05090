// Stand-in for TaCZ's attachment item: one item for every attachment, told apart by the id in its custom data.
package com.tacz.guns.item;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAttachment;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AttachmentItem extends Item implements IAttachment {
    /** The custom data key holding the attachment id. */
    public static final String ATTACHMENT_ID_TAG = "AttachmentId";

    public AttachmentItem(Properties properties) {
        super(properties);
    }

    @Override
    public ResourceLocation getAttachmentId(ItemStack stack) {
        return IdData.read(stack, ATTACHMENT_ID_TAG);
    }

    public void setAttachmentId(ItemStack stack, ResourceLocation id) {
        IdData.write(stack, ATTACHMENT_ID_TAG, id);
    }

    /** The indexed attachment's name; an id not in the index keeps the item's own name. */
    @Override
    public Component getName(ItemStack stack) {
        return TimelessAPI.getCommonAttachmentIndex(getAttachmentId(stack))
                .<Component>map(index -> Component.translatable(index.getPojo().getName()))
                .orElseGet(() -> super.getName(stack));
    }
}
