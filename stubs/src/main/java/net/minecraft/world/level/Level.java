// Stand-in for Minecraft's Level: only a type here; there is no world simulation.
package net.minecraft.world.level;

public abstract class Level {
}
