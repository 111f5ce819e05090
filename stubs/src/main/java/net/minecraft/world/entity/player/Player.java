// Stand-in for Minecraft's Player: a player entity, server or client side.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

public abstract class Player extends Entity {
    protected Player(UUID uuid, String name) {
        super(uuid, name);
    }
}
