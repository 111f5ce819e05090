/*
 * Describes one recipe input: either a concrete item id with an optional NBT tag, or an item tag
 * id, plus a count of at least one. Fields are final and the NBT tag is copied in and out, so an
 * entry cannot change after construction. toStack turns plain item entries into a stack, while tag
 * entries and unknown ids yield an empty stack.
 */
package de.quavato.taczrefit.recipe;

import de.quavato.taczrefit.util.RegistryCompat;
import de.quavato.taczrefit.util.StackCompat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class IngredientEntry {
    private final ResourceLocation itemId;
    private final CompoundTag tag;
    private final int count;
    private final boolean itemTag;

    public IngredientEntry(ResourceLocation itemId, int count) {
        this(itemId, null, count, false);
    }

    public IngredientEntry(ResourceLocation itemId, CompoundTag tag, int count) {
        this(itemId, tag, count, false);
    }

    private IngredientEntry(ResourceLocation itemId, CompoundTag tag, int count, boolean itemTag) {
        this.itemId = itemId;
        this.tag = tag == null ? null : tag.copy();
        // Zero or negative counts become 1.
        this.count = Math.max(1, count);
        this.itemTag = itemTag;
    }

    public static IngredientEntry item(ResourceLocation itemId, CompoundTag tag, int count) {
        return new IngredientEntry(itemId, tag, count, false);
    }

    public static IngredientEntry itemTag(ResourceLocation tagId, int count) {
        // Tag entries never carry NBT, so hasTag is false for them.
        return new IngredientEntry(tagId, null, count, true);
    }

    public ResourceLocation itemId() {
        return itemId;
    }

    /**
     * Returns the same field as itemId(); for a tag entry this is the tag id.
     */
    public ResourceLocation ingredientId() {
        return itemId;
    }

    public CompoundTag tag() {
        return tag == null ? null : tag.copy();
    }

    public int count() {
        return count;
    }

    public boolean isItemTag() {
        return itemTag;
    }

    public boolean hasTag() {
        return !itemTag && tag != null && !tag.isEmpty();
    }

    public ItemStack toStack() {
        if (itemTag) {
            return ItemStack.EMPTY;
        }
        Item item = RegistryCompat.getItem(itemId);
        if (item == null) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = new ItemStack(item);
        if (hasTag()) {
            // hasTag has already ensured tag is non-null and non-empty here.
            StackCompat.applyPortableTag(stack, tag.copy());
        }
        return stack;
    }
}
