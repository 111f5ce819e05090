// Stand-in for TaCZ's ModItems: the gun, attachment and ammo items, registered in the item registry on first use.
package com.tacz.guns.init;

import com.tacz.guns.item.AmmoItem;
import com.tacz.guns.item.AttachmentItem;
import com.tacz.guns.item.ModernKineticGunItem;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ModItems {
    private static final ModernKineticGunItem GUN_ITEM = register("modern_kinetic_gun",
            new ModernKineticGunItem(new Item.Properties()));
    private static final AttachmentItem ATTACHMENT_ITEM = register("attachment",
            new AttachmentItem(new Item.Properties()));
    private static final AmmoItem AMMO_ITEM = register("ammo",
            new AmmoItem(new Item.Properties()));

    public static final Supplier<ModernKineticGunItem> MODERN_KINETIC_GUN = () -> GUN_ITEM;
    public static final Supplier<AttachmentItem> ATTACHMENT = () -> ATTACHMENT_ITEM;
    public static final Supplier<AmmoItem> AMMO = () -> AMMO_ITEM;

    private ModItems() {
    }

    /** Stand-in member: makes sure the items are registered (class initialisation does it). */
    public static void init() {
    }

    private static <T extends Item> T register(String path, T item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("tacz", path), item);
    }
}
