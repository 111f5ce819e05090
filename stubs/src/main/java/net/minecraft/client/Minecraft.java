// Stand-in for Minecraft's client: the current screen and player, a main-thread task queue, and the
// GUI parts screens draw with. Ticks run when the host calls tick().
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Keeps the client's screen, player and level; getInstance returns the last one built, and each
 * host tick drains tasks queued by execute.
 */
public class Minecraft implements Executor {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;
    private final Window window = new Window();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final TextureManager textureManager = new TextureManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final MinecraftServer singleplayerServer;

    /** Starts the client in its game directory, joined to the integrated server as the given player. */
    public Minecraft(File gameDirectory, MinecraftServer singleplayerServer, LocalPlayer player) {
        this.gameDirectory = gameDirectory;
        this.singleplayerServer = singleplayerServer;
        this.player = player;
        this.level = new ClientLevel();
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setScreen(Screen newScreen) {
        if (screen != null) {
            screen.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public Window getWindow() {
        return window;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    @Override
    public void execute(Runnable task) {
        // Always queues the task for the next tick, unlike the game, which runs it at once when
        // called on the client thread.
        tasks.add(task);
    }

    /** One client tick: queued work, the screen's tick, then ClientTickEvent.Post. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        if (screen != null) {
            screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
