// Stand-in for Minecraft's ServerPlayer: a player on the server with its permission level; the chat lines
// it is sent are kept as readable text.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final int permissionLevel;
    private final List<String> chat = new CopyOnWriteArrayList<>();

    public ServerPlayer(MinecraftServer server, UUID uuid, String name, int permissionLevel) {
        super(uuid, name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }

    public void sendSystemMessage(Component message) {
        chat.add(message.getString());
    }

    /** Stand-in member: the chat lines this player has been sent, oldest first. */
    public List<String> chatLines() {
        return chat;
    }
}
