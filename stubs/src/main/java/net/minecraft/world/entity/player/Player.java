// Stand-in for Minecraft's Player: an entity that can be shown client messages.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public abstract class Player extends Entity {
    protected Player(UUID uuid, String name) {
        super(uuid, name);
    }

    public abstract void displayClientMessage(Component message, boolean actionBar);
}
