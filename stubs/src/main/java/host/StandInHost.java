// Stand-in for the game launcher: boots the host content, loads a mod, starts the integrated server in a
// folder and a client joined to it as an operator, and drives ticks, HUD layers and screen renders.
package host;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class StandInHost {
    /** The HUD layers drawn each frame, in order. */
    public static final List<ResourceLocation> HUD_LAYERS = List.of(
            ResourceLocation.withDefaultNamespace("hotbar"),
            ResourceLocation.withDefaultNamespace("crosshair"),
            ResourceLocation.withDefaultNamespace("chat"));

    public final MinecraftServer server;
    public final Minecraft client;
    public final ServerPlayer operator;

    private StandInHost(MinecraftServer server, Minecraft client, ServerPlayer operator) {
        this.server = server;
        this.client = client;
        this.operator = operator;
    }

    /** Loads the mod, starts the server in the folder and joins the client as an operator (level 2). */
    public static StandInHost start(Path folder, Class<?> modClass) {
        System.setProperty("java.awt.headless", "true");
        Bootstrap.bootStrap();
        ModList.get().add("minecraft", "Minecraft");
        ModList.get().add("tacz", "TaCZ");
        ModList.get().add(modClass.getAnnotation(Mod.class).value(), modClass.getSimpleName());
        ModLoader.load(modClass, Dist.CLIENT);
        MinecraftServer server = new MinecraftServer(folder);
        ServerPlayer operator = new ServerPlayer(server, UUID.nameUUIDFromBytes("Operator".getBytes()), "Operator", 2);
        server.getPlayerList().placeNewPlayer(operator);
        Minecraft client = new Minecraft(folder.toFile(), server, new LocalPlayer(operator.getUUID(), "Operator"));
        return new StandInHost(server, client, operator);
    }

    /** Another player joins the server with the given permission level. */
    public ServerPlayer join(String name, int permissionLevel) {
        ServerPlayer player = new ServerPlayer(server, UUID.nameUUIDFromBytes(name.getBytes()), name, permissionLevel);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** The client now plays as the given server player. */
    public void playAs(ServerPlayer player) {
        client.setScreen(null);
        client.player = new LocalPlayer(player.getUUID(), player.getName().getString());
    }

    /** Runs a command line as the player, then the server's queued work. */
    public void runCommand(ServerPlayer player, String command) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        server.runAllTasks();
    }

    /** One game tick: the server's queued work, then the client tick. */
    public void tick() {
        server.runAllTasks();
        client.tick();
        server.runAllTasks();
    }

    /** Posts RenderGuiLayerEvent.Pre for each HUD layer and returns the layers not cancelled. */
    public List<ResourceLocation> drawHud() {
        List<ResourceLocation> drawn = new ArrayList<>();
        for (ResourceLocation layer : HUD_LAYERS) {
            if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(layer)).isCanceled()) {
                drawn.add(layer);
            }
        }
        return drawn;
    }

    /** Renders the current screen with the mouse at the given point. */
    public GuiGraphics render(int mouseX, int mouseY) {
        BufferedImage image = GuiGraphics.newImage(client.getWindow().getGuiScaledWidth(), client.getWindow().getGuiScaledHeight());
        GuiGraphics graphics = new GuiGraphics(image);
        if (client.screen != null) {
            client.screen.render(graphics, mouseX, mouseY, 0.0F);
        }
        return graphics;
    }

    public void saveScreenshot(Path png, int mouseX, int mouseY) throws IOException {
        Files.createDirectories(png.toAbsolutePath().getParent());
        ImageIO.write(render(mouseX, mouseY).image(), "png", png.toFile());
    }
}
