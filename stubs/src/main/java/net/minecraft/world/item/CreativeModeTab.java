// Stand-in for Minecraft's CreativeModeTab: a list of display stacks, which its search tab shows too.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CreativeModeTab {
    private final List<ItemStack> displayItems;

    /** A tab showing the given stacks; the search tab sees the same stacks. Stacks are copied. */
    public CreativeModeTab(Collection<ItemStack> displayItems) {
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack stack : displayItems) {
            copies.add(stack.copy());
        }
        this.displayItems = Collections.unmodifiableList(copies);
    }

    public Collection<ItemStack> getDisplayItems() {
        return displayItems;
    }

    public Collection<ItemStack> getSearchTabDisplayItems() {
        return displayItems;
    }
}
