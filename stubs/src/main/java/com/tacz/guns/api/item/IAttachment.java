// Stand-in for TaCZ's IAttachment: the attachment item interface, giving a stack's attachment id.
package com.tacz.guns.api.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IAttachment {
    /** The stack's item as IAttachment, or null when it is no attachment item. */
    static IAttachment getIAttachmentOrNull(ItemStack stack) {
        if (stack == null) {
            return null;
        }
        return stack.getItem() instanceof IAttachment value ? value : null;
    }

    /** The attachment id in the stack's custom data (key "AttachmentId"), or tacz:empty when missing. */
    ResourceLocation getAttachmentId(ItemStack stack);
}
