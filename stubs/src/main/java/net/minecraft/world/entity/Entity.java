// Stand-in for Minecraft's Entity: only its identity.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public abstract class Entity {
    private final UUID uuid;
    private final String name;

    /**
     * Minecraft's constructor takes entity type and level.
     */
    protected Entity(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }
}
