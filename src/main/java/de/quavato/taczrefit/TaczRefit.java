package de.quavato.taczrefit;

import de.quavato.taczrefit.command.TaczRefitCommands;
import de.quavato.taczrefit.network.NetworkHandler;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The mod's entry point: payloads on the mod bus, the /taczrefit command on the game bus.
 */
@Mod("tacz_refit")
public final class TaczRefit {
    public TaczRefit(IEventBus modEventBus) {
        modEventBus.addListener(NetworkHandler::register);
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> TaczRefitCommands.register(event.getDispatcher()));
    }
}
