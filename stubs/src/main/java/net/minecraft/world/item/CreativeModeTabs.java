// Stand-in for Minecraft's CreativeModeTabs: the list of creative tabs, filled from host data at bootstrap.
package net.minecraft.world.item;

import java.util.List;

public final class CreativeModeTabs {
    private static volatile List<CreativeModeTab> tabs = List.of();

    private CreativeModeTabs() {
    }

    public static List<CreativeModeTab> allTabs() {
        return tabs;
    }

    /** Stand-in member: replaces every tab; Bootstrap calls it with the host's tabs. */
    public static void setTabs(List<CreativeModeTab> newTabs) {
        tabs = List.copyOf(newTabs);
    }
}
