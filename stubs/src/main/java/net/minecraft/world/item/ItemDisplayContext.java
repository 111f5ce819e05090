// Stand-in for the game's item display contexts: only the one the 3D preview renders with.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    FIXED
}
