/*
 * Registers the mod's eight payload types with NeoForge and wraps PacketDistributor for sending.
 * Two payloads go from server to client: the refit screen and the stat editor. Six go from client
 * to server: recipe saves, recipe reset, lock settings, the stat editor request and stat override
 * saves. Each registration pairs a payload's TYPE with its STREAM_CODEC and its static handle
 * method, so adding a payload needs all three.
 */
package de.quavato.taczrefit.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class NetworkHandler
{
    /**
     * Sent as the registrar's version, so client and server must run the same value for these
     * payloads to be accepted; a change to any payload's wire format should come with a new value
     * here.
     */
    private static final String PROTOCOL_VERSION = "9";

    private NetworkHandler()
    {
    }

    public static void register(RegisterPayloadHandlersEvent event)
    {
        // versioned returns a registrar carrying PROTOCOL_VERSION, and that version replaces the
        // one passed to registrar for every payload registered below.
        PayloadRegistrar registrar = event.registrar("tacz_refit")
                .versioned(PROTOCOL_VERSION);

        registrar.playToClient(
                OpenRefitScreenS2CPacket.TYPE,
                OpenRefitScreenS2CPacket.STREAM_CODEC,
                OpenRefitScreenS2CPacket::handle
        );

        registrar.playToServer(
                SaveWeaponRecipeC2SPacket.TYPE,
                SaveWeaponRecipeC2SPacket.STREAM_CODEC,
                SaveWeaponRecipeC2SPacket::handle
        );

        registrar.playToServer(
                SaveWeaponRecipesC2SPacket.TYPE,
                SaveWeaponRecipesC2SPacket.STREAM_CODEC,
                SaveWeaponRecipesC2SPacket::handle
        );

        registrar.playToServer(
                ResetWeaponRecipeC2SPacket.TYPE,
                ResetWeaponRecipeC2SPacket.STREAM_CODEC,
                ResetWeaponRecipeC2SPacket::handle
        );

        registrar.playToServer(
                SaveModpackLockSettingsC2SPacket.TYPE,
                SaveModpackLockSettingsC2SPacket.STREAM_CODEC,
                SaveModpackLockSettingsC2SPacket::handle
        );

        registrar.playToServer(
                RequestStatEditorC2SPacket.TYPE,
                RequestStatEditorC2SPacket.STREAM_CODEC,
                RequestStatEditorC2SPacket::handle);

        registrar.playToClient(
                OpenStatEditorS2CPacket.TYPE,
                OpenStatEditorS2CPacket.STREAM_CODEC,
                OpenStatEditorS2CPacket::handle);

        registrar.playToServer(
                SaveStatOverrideC2SPacket.TYPE,
                SaveStatOverrideC2SPacket.STREAM_CODEC,
                SaveStatOverrideC2SPacket::handle);
    }

    /**
     * Thin wrapper so callers send server-to-client payloads without touching PacketDistributor
     * directly.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload)
    {
        PacketDistributor.sendToPlayer(player, payload);
    }

    /**
     * Client-side counterpart, used for the playToServer payloads registered above.
     */
    public static void sendToServer(CustomPacketPayload payload)
    {
        PacketDistributor.sendToServer(payload);
    }
}
