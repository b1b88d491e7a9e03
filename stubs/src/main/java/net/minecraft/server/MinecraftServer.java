// Stand-in for the game's MinecraftServer: holds the levels, ticks them on its own thread, saves and stops.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private volatile Thread serverThread;
    private volatile boolean running = true;
    private final SavedDataStorage dataStorage;
    private final Commands commands = new Commands();
    private int tickCount;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.dataStorage = new SavedDataStorage(worldDir.resolve(LevelResource.DATA.id()));
    }

    /** Makes the levels and takes the calling thread as the server thread. */
    public void start() {
        serverThread = Thread.currentThread();
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(dimension, new ServerLevel(this, dimension));
        }
    }

    public Commands getCommands() {
        return commands;
    }

    /** The operator console's command source: the server itself, permission level 4. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4, "Server");
    }

    /** A message to the console: printed on the server's output, without its colour codes. */
    public void sendSystemMessage(Component message) {
        System.out.println(ChatFormatting.stripFormatting(message.getString()));
    }

    public Path getWorldDirectory() {
        return worldDir;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public SavedDataStorage getDataStorage() {
        return dataStorage;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    public boolean isRunning() {
        return running;
    }

    public int getTickCount() {
        return tickCount;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return Collections.unmodifiableCollection(levels.values());
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    /** Queues work for the server thread; it runs at the start of the next tick, in the order queued. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One server tick: the queued work runs, then every level ticks once. */
    public void tickServer(BooleanSupplier haveTime) {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
    }

    /** Saves every level; answers whether anything was saved. */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        for (ServerLevel level : levels.values()) {
            level.save(null, flush, false);
        }
        dataStorage.saveAndJoin();
        return !levels.isEmpty();
    }

    /** Saves and stops; the server stops running. */
    public void stopServer() {
        saveEverything(true, true, true);
        running = false;
    }
}
