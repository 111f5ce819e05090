// Stand-in for Minecraft's ItemEnchantments: enchantments with levels, in the order they were added.
package net.minecraft.world.item.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntMaps;

import java.util.Collections;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(), true);

    private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;
    private final boolean showInTooltip;

    private ItemEnchantments(Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments, boolean showInTooltip) {
        this.enchantments = enchantments;
        this.showInTooltip = showInTooltip;
    }

    /** The level of the enchantment, 0 if absent. */
    public int getLevel(Holder<Enchantment> enchantment) {
        return enchantments.getInt(enchantment);
    }

    public Set<Holder<Enchantment>> keySet() {
        return Collections.unmodifiableSet(enchantments.keySet());
    }

    /** Entries in insertion order; the set cannot be changed. */
    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
        return Collections.unmodifiableSet(Object2IntMaps.unmodifiable(enchantments).object2IntEntrySet());
    }

    public int size() {
        return enchantments.size();
    }

    public boolean isEmpty() {
        return enchantments.isEmpty();
    }

    public boolean showInTooltip() {
        return showInTooltip;
    }

    /** One line per enchantment, its full name with level, unless hidden. */
    public void addToTooltip(Item.TooltipContext context, Consumer<Component> tooltipAdder, TooltipFlag tooltipFlag) {
        if (!showInTooltip) {
            return;
        }
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.object2IntEntrySet()) {
            tooltipAdder.accept(Enchantment.getFullname(entry.getKey(), entry.getIntValue()));
        }
    }

    public ItemEnchantments withTooltip(boolean show) {
        return new ItemEnchantments(enchantments, show);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemEnchantments that
                && showInTooltip == that.showInTooltip
                && enchantments.equals(that.enchantments);
    }

    @Override
    public int hashCode() {
        return enchantments.hashCode() * 31 + (showInTooltip ? 1 : 0);
    }

    /** E.g. "ItemEnchantments{enchantments={minecraft:sharpness=>3}, showInTooltip=true}". */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ItemEnchantments{enchantments={");
        boolean first = true;
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.object2IntEntrySet()) {
            if (!first) {
                builder.append(", ");
            }
            first = false;
            builder.append(entry.getKey().getRegisteredName()).append("=>").append(entry.getIntValue());
        }
        return builder.append("}, showInTooltip=").append(showInTooltip).append('}').toString();
    }

    /** A changeable copy; levels of 0 or less remove the enchantment. */
    public static class Mutable {
        private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments = new Object2IntLinkedOpenHashMap<>();
        private final boolean showInTooltip;

        public Mutable(ItemEnchantments enchantments) {
            this.enchantments.putAll(enchantments.enchantments);
            this.showInTooltip = enchantments.showInTooltip;
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) {
                enchantments.removeInt(enchantment);
            } else {
                enchantments.put(enchantment, Math.min(level, 255));
            }
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) {
                enchantments.put(enchantment, Math.max(enchantments.getInt(enchantment), Math.min(level, 255)));
            }
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            return enchantments.getInt(enchantment);
        }

        public ItemEnchantments toImmutable() {
            return enchantments.isEmpty() && showInTooltip
                    ? EMPTY
                    : new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(enchantments), showInTooltip);
        }
    }
}
