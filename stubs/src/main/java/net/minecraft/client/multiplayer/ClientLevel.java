// Stand-in for Minecraft's ClientLevel: the client's level, only a type here.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
}
