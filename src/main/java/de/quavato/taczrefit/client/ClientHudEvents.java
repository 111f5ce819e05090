package de.quavato.taczrefit.client;

import de.quavato.taczrefit.client.screen.TaczRefitScreen;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;

@EventBusSubscriber(modid = "tacz_refit", value = Dist.CLIENT)

public final class ClientHudEvents {
    private ClientHudEvents() {
    }

    /**
     * Cancels every HUD layer's Pre event while the refit screen is current, so no HUD element draws
     * behind it.
     */
    @SubscribeEvent
    public static void hideHudBehindRefitScreen(RenderGuiLayerEvent.Pre event) {
        if (Minecraft.getInstance().screen instanceof TaczRefitScreen) {
            event.setCanceled(true);
        }
    }
}
