// Stand-in for Minecraft's PlayerList: the players on the server, by UUID.
package net.minecraft.server.players;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final Map<UUID, ServerPlayer> players = new ConcurrentHashMap<>();

    public ServerPlayer getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    /** Stand-in member: a player joins. */
    public void placeNewPlayer(ServerPlayer player) {
        players.put(player.getUUID(), player);
    }
}
