// Stand-in for NeoForge's PacketDistributor: sends payloads between the stand-in server and its one client.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** Reaches the player only while the client plays as that player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null || !client.player.getUUID().equals(player.getUUID())) {
            return;
        }
        NetworkRegistry.deliver(payload, true, client.player, client);
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.deliver(more, true, client.player, client);
        }
    }

    /**
     * Delivers straight to the integrated server's copy of the sending player, unlike NeoForge,
     * which sends over the client's connection to whatever server it joined.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft client = Minecraft.getInstance();
        MinecraftServer server = client.getSingleplayerServer();
        ServerPlayer sender = server.getPlayerList().getPlayer(client.player.getUUID());
        NetworkRegistry.deliver(payload, false, sender, server);
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.deliver(more, false, sender, server);
        }
    }
}
