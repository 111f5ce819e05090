// Stand-in for TaCZ's AttachmentItemBuilder: builds a stack of the attachment item carrying a attachment id.
package com.tacz.guns.api.item.builder;

import com.tacz.guns.init.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class AttachmentItemBuilder {
    private ResourceLocation id;
    private int count = 1;

    private AttachmentItemBuilder() {
    }

    public static AttachmentItemBuilder create() {
        return new AttachmentItemBuilder();
    }

    public AttachmentItemBuilder setId(ResourceLocation id) {
        this.id = id;
        return this;
    }

    public AttachmentItemBuilder setCount(int count) {
        this.count = Math.max(1, count);
        return this;
    }

    /** The stack; any id is accepted, but building without one throws IllegalStateException. */
    public ItemStack build() {
        if (id == null) {
            throw new IllegalStateException("No attachment id set");
        }
        ItemStack stack = new ItemStack(ModItems.ATTACHMENT.get(), count);
        ModItems.ATTACHMENT.get().setAttachmentId(stack, id);
        return stack;
    }
}
