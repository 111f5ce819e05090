// Stand-in for Minecraft's DataComponents: the item data component types the project and the host use.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    private static final Map<ResourceLocation, DataComponentType<?>> BY_ID = new LinkedHashMap<>();

    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size");
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments");
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments");

    private DataComponents() {
    }

    /** The component type with the given id, or null. */
    public static DataComponentType<?> byId(ResourceLocation id) {
        return BY_ID.get(id);
    }

    public static Map<ResourceLocation, DataComponentType<?>> all() {
        return Collections.unmodifiableMap(BY_ID);
    }

    private static <T> DataComponentType<T> register(String name) {
        DataComponentType<T> type = new DataComponentType<>(ResourceLocation.withDefaultNamespace(name));
        BY_ID.put(type.id(), type);
        return type;
    }
}
