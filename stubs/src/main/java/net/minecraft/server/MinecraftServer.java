// Stand-in for Minecraft's integrated server: folders, packs, recipes, commands, players and a
// main-thread task queue that the host runs. No world is simulated.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.DataPackConfig;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class MinecraftServer implements Executor {
    private final Path serverDirectory;
    private final PackRepository packRepository;
    private final RecipeManager recipeManager = new RecipeManager();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<String> console = new CopyOnWriteArrayList<>();
    private final WorldData worldData;
    private ResourceManager resourceManager;
    private int reloadCount;

    /** Starts on the given folder: selects every pack found, loads them and builds the command tree. */
    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory.toAbsolutePath().normalize();
        try {
            Files.createDirectories(getWorldPath(LevelResource.DATAPACK_DIR));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        this.packRepository = new PackRepository(getWorldPath(LevelResource.DATAPACK_DIR));
        packRepository.reload();
        packRepository.setSelected(packRepository.getAvailableIds());
        this.worldData = new WorldData(new WorldDataConfiguration(
                new DataPackConfig(new ArrayList<>(packRepository.getSelectedIds()), List.of()), FeatureFlagSet.VANILLA));
        // The reload here runs on the calling thread and the future is already complete when
        // returned, while Minecraft's reloadResources loads on worker threads and completes later.
        reloadResources(packRepository.getSelectedIds()).join();
        // The start-up load is not counted, so reloadCount reads 1 after the first reload made
        // once the server is running.
        reloadCount = 0;
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public Path getWorldPath(LevelResource resource) {
        return serverDirectory.resolve("world").resolve(resource.getId()).normalize();
    }

    public PackRepository getPackRepository() {
        return packRepository;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** Operators' console: permission level 4, replies go to the server log. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }

    /** Reloads data from the given packs; the future fails when a pack cannot be read. */
    public CompletableFuture<Void> reloadResources(Collection<String> selectedIds) {
        try {
            packRepository.setSelected(selectedIds);
            ResourceManager manager = new ResourceManager(packRepository.openAllSelected());
            recipeManager.reload(manager);
            resourceManager = manager;
            reloadCount++;
            return CompletableFuture.completedFuture(null);
        } catch (IOException | RuntimeException exception) {
            return CompletableFuture.failedFuture(exception);
        }
    }

    /**
     * Nothing is written to disk and true is returned whatever the flags are, while Minecraft's
     * saveEverything saves the worlds and player data.
     */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        return true;
    }

    public void sendSystemMessage(Component message) {
        console.add(message.getString());
    }

    @Override
    public void execute(Runnable task) {
        // Queued work runs only when runAllTasks is called; nothing here drains the queue on its
        // own.
        tasks.add(task);
    }

    /** Stand-in member: runs queued main-thread work, including work queued meanwhile, until none is left. */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** Stand-in member: the console's log lines. */
    public List<String> consoleLines() {
        return console;
    }

    /** Stand-in member: how many resource reloads have run since start. */
    public int reloadCount() {
        return reloadCount;
    }
}
