/*
 * Lists the TACZ gun, attachment or ammo ids known to the client index and gives them readable
 * names. discoverEntries collects the keys for one category and sorts them by getDisplayName. That
 * method builds a one-item stack through buildResultStack and uses the stack's hover name. When no
 * stack comes out, it falls back to the item registry, then the three TACZ indexes, then the raw
 * id.
 */
package de.quavato.taczrefit.client.screen;

import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.builder.AttachmentItemBuilder;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.client.resource.ClientIndexManager;

import de.quavato.taczrefit.recipe.RecipeCategory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class WeaponDiscoveryService {
    private WeaponDiscoveryService() {
    }

    public static List<ResourceLocation> discoverEntries(RecipeCategory category) {
        List<ResourceLocation> entries = new ArrayList<>();
        switch (category) {
            case WEAPONS -> {
                for (var entry : ClientIndexManager.getAllGuns()) {
                    entries.add(entry.getKey());
                }
            }
            case ATTACHMENTS -> {
                for (var entry : ClientIndexManager.getAllAttachments()) {
                    entries.add(entry.getKey());
                }
            }
            case AMMO -> {
                for (var entry : ClientIndexManager.getAllAmmo()) {
                    entries.add(entry.getKey());
                }
            }
        }
        // The comparator calls getDisplayName on every comparison, so a stack is built for both
        // sides each time. Names differing only in case compare equal and keep discovery order,
        // because List.sort is stable.
        entries.sort(Comparator.comparing(id -> getDisplayName(category, id), String.CASE_INSENSITIVE_ORDER));
        return entries;
    }

    /**
     * Uses the name of a built stack. It falls back to the id lookup when the builder threw
     * (giving ItemStack.EMPTY) or the stack is empty.
     */
    public static String getDisplayName(RecipeCategory category, ResourceLocation itemId) {
        var stack = buildResultStack(category, itemId, 1);
        if (!stack.isEmpty()) {
            return stack.getHoverName().getString();
        }
        return getDisplayName(itemId);
    }

    /**
     * The first source that knows the id wins: the item registry, then gun, attachment and ammo
     * indexes. An id unknown to all of them returns its "namespace:path" string.
     */
    public static String getDisplayName(ResourceLocation itemId) {
        if (BuiltInRegistries.ITEM.containsKey(itemId)) {
            return new ItemStack(BuiltInRegistries.ITEM.get(itemId)).getHoverName().getString();
        }

        var gunIndex = ClientIndexManager.GUN_INDEX.get(itemId);
        if (gunIndex != null) {
            // The index name is used as a translation key. A key with no translation renders as
            // the key text itself.
            return Component.translatable(gunIndex.getName()).getString();
        }

        var attachmentIndex = ClientIndexManager.ATTACHMENT_INDEX.get(itemId);
        if (attachmentIndex != null) {
            return Component.translatable(attachmentIndex.getName()).getString();
        }

        var ammoIndex = ClientIndexManager.AMMO_INDEX.get(itemId);
        if (ammoIndex != null) {
            return Component.translatable(ammoIndex.getName()).getString();
        }

        return itemId.toString();
    }

    /**
     * Every builder exception is swallowed and turned into ItemStack.EMPTY. Callers must read that as "no
     * result", not as an error.
     */
    public static ItemStack buildResultStack(RecipeCategory category, ResourceLocation id, int count) {
        try {
            return switch (category) {
                case WEAPONS -> GunItemBuilder.create().setId(id).setCount(count).build();
                case ATTACHMENTS -> AttachmentItemBuilder.create().setId(id).setCount(count).build();
                case AMMO -> AmmoItemBuilder.create().setId(id).setCount(count).build();
            };
        } catch (Exception ignored) {
            return ItemStack.EMPTY;
        }
    }
}
