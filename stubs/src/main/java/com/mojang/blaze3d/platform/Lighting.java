// Stand-in for the game's item lighting switches. Nothing is lit in the stand-in host, so both
// calls only remember which setup was asked for last.
package com.mojang.blaze3d.platform;

public final class Lighting {
    private static String current = "3d_items";

    private Lighting() {
    }

    public static void setupForFlatItems() {
        current = "flat_items";
    }

    public static void setupFor3DItems() {
        current = "3d_items";
    }

    /**
     * Stand-in helper: the lighting setup chosen last ("flat_items" or "3d_items").
     */
    public static String currentSetup() {
        return current;
    }
}
