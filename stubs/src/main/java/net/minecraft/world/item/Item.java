// Stand-in for Minecraft's Item: an item kind with default data components, a translated name and tooltip hooks.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class Item {
    private final DataComponentMap components;

    public Item(Properties properties) {
        this.components = properties.components.build();
    }

    /** The components every stack of this item has unless the stack's patch changes them. */
    public DataComponentMap components() {
        return components;
    }

    /** The item's registered reference (a direct holder while unregistered), carrying its tags. */
    @SuppressWarnings("unchecked")
    public Holder.Reference<Item> builtInRegistryHolder() {
        Holder<Item> holder = BuiltInRegistries.ITEM.wrapAsHolder(this);
        if (holder instanceof Holder.Reference<Item> reference) {
            return reference;
        }
        throw new IllegalStateException("Item is not registered: " + getClass().getName());
    }

    /** "item.<namespace>.<path>", with slashes in the path turned into dots. */
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    /** The name a stack of this item shows when it has no custom name. */
    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    /** Adds the item's own tooltip lines after the name; plain items add none. */
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
    }

    public boolean isFoil(ItemStack stack) {
        return stack.isEnchanted();
    }

    public int getDefaultMaxStackSize() {
        Integer size = components.get(DataComponents.MAX_STACK_SIZE);
        return size == null ? 64 : size;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    /** The settings an item is built from: here only its default components. */
    public static class Properties {
        private final DataComponentMap.Builder components = DataComponentMap.builder();

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            return component(DataComponents.MAX_STACK_SIZE, maxStackSize);
        }
    }

    /** What a tooltip is built against; here only the level it was asked for, if any. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
            @Override
            public Level level() {
                return null;
            }
        };

        /** The level the tooltip is built in, or null. */
        Level level();

        static TooltipContext of(Level level) {
            if (level == null) {
                return EMPTY;
            }
            return () -> level;
        }
    }
}
