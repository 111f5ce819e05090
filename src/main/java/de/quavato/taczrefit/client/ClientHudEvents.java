package de.quavato.taczrefit.client;

import de.quavato.taczrefit.client.screen.TaczRefitScreen;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_refit", value = Dist.CLIENT)

public final class ClientHudEvents {
    private ClientHudEvents() {
    }

    /**
     * Cancels every overlay's Pre event while the refit screen is current, so no HUD element draws
     * behind it.
     */
    @SubscribeEvent
    public static void hideHudBehindRefitScreen(RenderGuiOverlayEvent.Pre event) {
        if (Minecraft.m_91087_().f_91080_ instanceof TaczRefitScreen) {
            event.setCanceled(true);
        }
    }
}
