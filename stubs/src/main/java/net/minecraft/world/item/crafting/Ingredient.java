// Stand-in for Minecraft's Ingredient: the stacks a recipe input accepts, from items, an item tag or a stack with data.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class Ingredient {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    private final List<Value> values;

    private Ingredient(List<Value> values) {
        this.values = List.copyOf(values);
    }

    public static Ingredient of(Item... items) {
        List<Value> values = new ArrayList<>();
        for (Item item : items) {
            values.add(new StackValue(new ItemStack(item)));
        }
        return values.isEmpty() ? EMPTY : new Ingredient(values);
    }

    /** Accepts every item in the tag, as bound when getItems is called. */
    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(new TagValue(tag)));
    }

    /**
     * Stand-in member: accepts the item carrying the given custom data. The listed stack carries
     * that data.
     */
    public static Ingredient ofCustomData(Item item, CompoundTag customData) {
        ItemStack stack = new ItemStack(item);
        if (customData != null && !customData.isEmpty()) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(customData));
        }
        return new Ingredient(List.of(new StackValue(stack)));
    }

    /** Copies of the accepted stacks, one per item (tag items in registry order). */
    public ItemStack[] getItems() {
        List<ItemStack> stacks = new ArrayList<>();
        for (Value value : values) {
            value.collect(stacks);
        }
        return stacks.toArray(new ItemStack[0]);
    }

    @Override
    public String toString() {
        return "Ingredient" + Arrays.toString(getItems());
    }

    private interface Value {
        void collect(List<ItemStack> target);
    }

    private record TagValue(TagKey<Item> tag) implements Value {
        @Override
        public void collect(List<ItemStack> target) {
            BuiltInRegistries.ITEM.stream()
                    .filter(item -> BuiltInRegistries.ITEM.wrapAsHolder(item).is(tag))
                    .forEach(item -> target.add(new ItemStack(item)));
        }
    }

    private record StackValue(ItemStack stack) implements Value {
        @Override
        public void collect(List<ItemStack> target) {
            target.add(stack.copy());
        }
    }
}
