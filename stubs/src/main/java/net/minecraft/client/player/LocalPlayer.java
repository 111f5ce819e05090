// Stand-in for Minecraft's LocalPlayer: the client's own player; messages shown to it are kept as readable lines.
package net.minecraft.client.player;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final List<String> chat = new CopyOnWriteArrayList<>();

    public LocalPlayer(UUID uuid, String name) {
        super(uuid, name);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        chat.add(message.getString());
    }

    /** Stand-in member: the lines shown on this client, oldest first. */
    public List<String> chatLines() {
        return chat;
    }
}
