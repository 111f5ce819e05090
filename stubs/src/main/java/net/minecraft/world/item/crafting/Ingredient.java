// Stand-in for Minecraft's Ingredient: the stacks a recipe input accepts, from items, an item tag or stacks with data.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    private final List<Value> values;

    private Ingredient(List<Value> values) {
        this.values = List.copyOf(values);
    }

    public static Ingredient of(Item... items) {
        List<Value> values = new ArrayList<>();
        for (Item item : items) {
            values.add(new StackValue(new ItemStack(item), null, false));
        }
        return values.isEmpty() ? EMPTY : new Ingredient(values);
    }

    public static Ingredient of(ItemStack... stacks) {
        List<Value> values = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty()) {
                values.add(new StackValue(stack.copy(), null, false));
            }
        }
        return values.isEmpty() ? EMPTY : new Ingredient(values);
    }

    /** Accepts every item in the tag, as bound when getItems or test is called. */
    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(new TagValue(tag)));
    }

    /**
     * Stand-in member: accepts the stack's item when its custom data equals the given data, or,
     * when partial, contains every entry of it. The listed stack carries that data.
     */
    public static Ingredient ofCustomData(Item item, CompoundTag customData, boolean partial) {
        ItemStack stack = new ItemStack(item);
        if (customData != null && !customData.isEmpty()) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(customData));
        }
        return new Ingredient(List.of(new StackValue(stack, customData, partial)));
    }

    /** Stand-in member: accepts what any of the ingredients accepts. */
    public static Ingredient compound(List<Ingredient> ingredients) {
        List<Value> values = new ArrayList<>();
        for (Ingredient ingredient : ingredients) {
            values.addAll(ingredient.values);
        }
        return values.isEmpty() ? EMPTY : new Ingredient(values);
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
    public boolean test(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        for (Value value : values) {
            if (value.accepts(stack)) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public String toString() {
        return "Ingredient" + Arrays.toString(getItems());
    }

    private interface Value {
        void collect(List<ItemStack> target);

        boolean accepts(ItemStack stack);
    }

    private record TagValue(TagKey<Item> tag) implements Value {
        @Override
        public void collect(List<ItemStack> target) {
            BuiltInRegistries.ITEM.stream()
                    .filter(item -> BuiltInRegistries.ITEM.wrapAsHolder(item).is(tag))
                    .forEach(item -> target.add(new ItemStack(item)));
        }

        @Override
        public boolean accepts(ItemStack stack) {
            return stack.is(tag);
        }
    }

    private record StackValue(ItemStack stack, CompoundTag requiredData, boolean partial) implements Value {
        @Override
        public void collect(List<ItemStack> target) {
            target.add(stack.copy());
        }

        @Override
        public boolean accepts(ItemStack candidate) {
            if (!candidate.is(stack.getItem())) {
                return false;
            }
            if (requiredData == null || requiredData.isEmpty()) {
                return true;
            }
            CustomData data = candidate.get(DataComponents.CUSTOM_DATA);
            CompoundTag actual = data == null ? new CompoundTag() : data.copyTag();
            if (!partial) {
                return actual.equals(requiredData);
            }
            return containsAll(toJson(actual), toJson(requiredData));
        }

        private static JsonElement toJson(CompoundTag tag) {
            return NbtOps.INSTANCE.convertTo(JsonOps.INSTANCE, tag);
        }

        // Every entry of the required object is in the actual one; nested objects compare the same way.
        private static boolean containsAll(JsonElement actual, JsonElement required) {
            if (required.isJsonObject()) {
                if (!actual.isJsonObject()) {
                    return false;
                }
                JsonObject actualObject = actual.getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : required.getAsJsonObject().entrySet()) {
                    JsonElement actualValue = actualObject.get(entry.getKey());
                    if (actualValue == null || !containsAll(actualValue, entry.getValue())) {
                        return false;
                    }
                }
                return true;
            }
            return actual.equals(required);
        }
    }
}
