// Stand-in for Minecraft's Item: an item kind with default data components and a translated name.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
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

    /** "item.<namespace>.<path>", with slashes in the path turned into dots. */
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** The name a stack of this item shows when it has no custom name. */
    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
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
    }

    /** What a tooltip is built against; the host's tooltips read nothing from it. */
    public interface TooltipContext {
        static TooltipContext of(Level level) {
            return new TooltipContext() {
            };
        }
    }
}
