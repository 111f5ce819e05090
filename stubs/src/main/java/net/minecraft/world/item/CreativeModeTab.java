// Stand-in for Minecraft's CreativeModeTab: a titled list of display stacks and search stacks.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component displayName;
    private final List<ItemStack> displayItems;
    private final List<ItemStack> searchItems;

    /** A tab showing the given stacks; the search tab sees the same stacks. Stacks are copied. */
    public CreativeModeTab(Component displayName, Collection<ItemStack> displayItems) {
        this.displayName = displayName;
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack stack : displayItems) {
            copies.add(stack.copy());
        }
        this.displayItems = Collections.unmodifiableList(copies);
        this.searchItems = this.displayItems;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public Collection<ItemStack> getDisplayItems() {
        return displayItems;
    }

    public Collection<ItemStack> getSearchTabDisplayItems() {
        return searchItems;
    }

    public boolean hasAnyItems() {
        return !displayItems.isEmpty();
    }

    public boolean contains(ItemStack stack) {
        for (ItemStack item : searchItems) {
            if (ItemStack.isSameItemSameComponents(item, stack)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "CreativeModeTab[" + displayName.getString() + "]";
    }
}
