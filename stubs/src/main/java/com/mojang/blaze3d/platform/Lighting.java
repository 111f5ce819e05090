// Stand-in for the game's item lighting switches. Nothing is lit in the stand-in host, so both
// calls do nothing.
package com.mojang.blaze3d.platform;

public final class Lighting {
    private Lighting() {
    }

    public static void setupForFlatItems() {
    }

    public static void setupFor3DItems() {
    }
}
