// Stand-in for Minecraft's Items: the vanilla items the project names, registered in the item registry;
// the host's other vanilla items come from items.json.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    // A book keeps its enchantments in stored_enchantments, which is empty by default.
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties()
            .component(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY)));

    private Items() {
    }

    private static Item register(String path, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(path), item);
    }
}
