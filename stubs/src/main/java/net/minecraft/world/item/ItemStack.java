// Stand-in for Minecraft's ItemStack: an item, a count and a patch of data components over the item's defaults.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    private final Item item;
    private int count;
    // Components that differ from the item's defaults: a present value sets, an empty one removes.
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    private ItemStack(Void unused) {
        this.item = null;
        this.count = 0;
    }

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    // ---- item and count ----

    /** The stack's item; an empty stack gives minecraft:air. */
    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    /** Tag membership of the stack's item, from the tags bound in the item registry. */
    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.patch.putAll(patch);
        return copy;
    }

    // ---- data components ----

    /** The stack's value for the component: its patch's value, else the item's default, else null. */
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) {
            return null;
        }
        Optional<?> patched = patch.get(type);
        if (patched != null) {
            return (T) patched.orElse(null);
        }
        return item.components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value == null ? defaultValue : value;
    }

    /**
     * Sets the component and returns the previous value. A value equal to the item's default
     * leaves no patch entry, and null removes the component.
     */
    public <T> T set(DataComponentType<? super T> type, T value) {
        DataComponentType<?> anyType = type;
        if (value == null) {
            @SuppressWarnings("unchecked")
            T previous = (T) remove(anyType);
            return previous;
        }
        @SuppressWarnings("unchecked")
        T previous = (T) get(anyType);
        if (this == EMPTY) {
            return previous;
        }
        Object defaultValue = item.components().get(anyType);
        if (Objects.equals(defaultValue, value)) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.of(value));
        }
        return previous;
    }

    /** Removes the component and returns the previous value; an item default is masked by a removal entry. */
    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (this == EMPTY) {
            return previous;
        }
        if (item.components().has(type)) {
            patch.put(type, Optional.empty());
        } else {
            patch.remove(type);
        }
        return previous;
    }

    /** The changes from the item's defaults, printed as {minecraft:custom_data=>{...}}. */
    public DataComponentPatch getComponentsPatch() {
        return isEmpty() ? DataComponentPatch.EMPTY : DataComponentPatch.of(patch);
    }

    /** True when no component differs from the item's defaults. */
    public boolean isComponentsPatchEmpty() {
        return isEmpty() || patch.isEmpty();
    }

    // ---- names and tooltips ----

    /** The item's name for this stack. */
    public Component getHoverName() {
        return getItem().getName(this);
    }

    public boolean isEnchanted() {
        ItemEnchantments enchantments = get(DataComponents.ENCHANTMENTS);
        return enchantments != null && !enchantments.isEmpty();
    }

    /**
     * The name first, then stored enchantments as plain lines.
     */
    public List<Component> getTooltipLines(Item.TooltipContext tooltipContext, Player player, TooltipFlag tooltipFlag) {
        List<Component> lines = new ArrayList<>();
        if (isEmpty()) {
            return lines;
        }
        lines.add(getHoverName());
        ItemEnchantments stored = get(DataComponents.STORED_ENCHANTMENTS);
        if (stored != null) {
            stored.addToTooltip(tooltipContext, lines::add, tooltipFlag);
        }
        return lines;
    }

    /** "<count> <item id>", e.g. "1 minecraft:iron_ingot". */
    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }
}
