// Stand-in for the game's MinecraftServer: holds the levels, ticks them on its own thread, saves and stops.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final PlayerList playerList;
    private volatile Thread serverThread;
    private volatile boolean running = true;
    private final SavedDataStorage dataStorage;
    private final Commands commands = new Commands();
    private int tickCount;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.playerList = new PlayerList(this, players);
        this.dataStorage = new SavedDataStorage(worldDir.resolve(LevelResource.DATA.id()));
    }

    /** Loads the data packs, makes the levels and takes the calling thread as the server thread. */
    public void start() {
        serverThread = Thread.currentThread();
        loadDataPacks();
        CompoundTag data = readLevelData();
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            ServerLevel level = new ServerLevel(this, dimension);
            level.setGameTime(data.getLongOr("Time", 0L));
            level.setRaining(dimension.equals(Level.OVERWORLD) && data.getBooleanOr("raining", false));
            levels.put(dimension, level);
            ServerLevel.events.levelLoaded(level);
        }
    }

    /** What a loader adds to the server's data loads; its start sets it before the server starts. */
    public interface DataLoads {
        /** The packs under the world's: the game's own, read from the class path it shares with the mods. */
        default List<PackResources> builtIn() {
            return List.of(PathPackResources.onClassPath("vanilla", MinecraftServer.class.getClassLoader()));
        }

        /** The loader's reload listeners, run after the game's (the stand-in game has none). */
        default List<? extends PreparableReloadListener> listeners() {
            return List.of();
        }

        /** A {@code /reload} ended, well or not. */
        default void reloaded(MinecraftServer server, ResourceManager resources, boolean success) {}

        /** Whether a recipe or advancement loads: the loader tests the conditions it names (the game names none). */
        default boolean loads(JsonObject file) {
            return true;
        }
    }

    public static volatile DataLoads dataLoads = new DataLoads() {};

    private MultiPackResourceManager resources = new MultiPackResourceManager(PackType.SERVER_DATA, List.of());

    /** {@code /reload}: loads the data packs again, then tells the loader how it went. */
    public boolean reloadResources() {
        boolean success = loadDataPacks();
        dataLoads.reloaded(this, resources, success);
        return success;
    }

    /**
     * Reads the built-in packs, then every folder and zip of the world's {@code datapacks/} by name, and
     * runs each reload listener on them: prepared in the background, applied on this thread. When one
     * fails, the packs loaded before stay in use.
     */
    private boolean loadDataPacks() {
        MultiPackResourceManager loading = null;
        try {
            List<PackResources> packs = new ArrayList<>(dataLoads.builtIn());
            packs.addAll(PathPackResources.inFolder(getWorldPath(LevelResource.DATAPACK_DIR)));
            loading = new MultiPackResourceManager(PackType.SERVER_DATA, packs);
            BlockingQueue<Runnable> applies = new LinkedBlockingQueue<>();
            List<CompletableFuture<Void>> running = new ArrayList<>();
            for (PreparableReloadListener listener : dataLoads.listeners()) {
                running.add(listener.reload(loading, ForkJoinPool.commonPool(), applies::add));
            }
            CompletableFuture<Void> all = CompletableFuture.allOf(running.toArray(new CompletableFuture<?>[0]));
            while (!all.isDone()) {
                Runnable apply = applies.poll(10, TimeUnit.MILLISECONDS);
                if (apply != null) {
                    apply.run();
                }
            }
            all.join();
            readGuarded(loading);
        } catch (IOException | RuntimeException | InterruptedException failed) {
            org.slf4j.LoggerFactory.getLogger(MinecraftServer.class).error("Failed to load the data packs", failed);
            if (loading != null) {
                loading.close();
            }
            return false;
        }
        resources.close();
        resources = loading;
        return true;
    }

    /**
     * Reads the packs' recipes and advancements, each kept or left out by the conditions the loader tests, and logs
     * which it kept and which it left out. The stand-in game does nothing more with them.
     */
    private static void readGuarded(ResourceManager packs) throws IOException {
        for (String kind : List.of("recipe", "advancement")) {
            List<String> kept = new ArrayList<>();
            List<String> left = new ArrayList<>();
            for (Map.Entry<Identifier, Resource> file : packs.listResources(kind, id -> id.getPath().endsWith(".json"))
                    .entrySet()) {
                String path = file.getKey().getPath();
                String id = file.getKey().getNamespace() + ":"
                        + path.substring(kind.length() + 1, path.length() - ".json".length());
                try (Reader in = new InputStreamReader(file.getValue().open(), StandardCharsets.UTF_8)) {
                    (dataLoads.loads(JsonParser.parseReader(in).getAsJsonObject()) ? kept : left).add(id);
                } catch (JsonParseException | IllegalStateException unreadable) {
                    left.add(id + " (no JSON object)");
                }
            }
            org.slf4j.LoggerFactory.getLogger(MinecraftServer.class).info("{}s loaded: {}; left out by their conditions: {}",
                    Character.toUpperCase(kind.charAt(0)) + kind.substring(1), kept, left);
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

    /** The name of the player whose single-player world this is; null on a dedicated server. */
    public volatile String singleplayerOwner;

    public boolean isSingleplayerOwner(net.minecraft.server.players.NameAndId player) {
        return player != null && player.name().equals(singleplayerOwner);
    }

    /** A dedicated server has no player of its own; an integrated one is owned by its client's player. */
    public boolean isDedicatedServer() {
        return singleplayerOwner == null;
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

    /** The players on the server. */
    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Queues work for the server thread; it runs at the start of the next tick, in the order queued. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Queues work for the server thread, even from that thread; it runs at the start of the next tick, in the order queued. */
    public void tell(TickTask task) {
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

    /** What the world's {@code level.dat} keeps (here the time and the weather); empty for a new world. */
    private CompoundTag readLevelData() {
        Path file = worldDir.resolve("level.dat");
        try {
            return Files.isRegularFile(file)
                    ? NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompoundOrEmpty("Data") : new CompoundTag();
        } catch (IOException failed) {
            throw new UncheckedIOException("Could not read " + file, failed);
        }
    }

    /** Saves every level, and the world's time and weather in its {@code level.dat}; answers whether anything was saved. */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        for (ServerLevel level : levels.values()) {
            level.save(null, flush, false);
        }
        if (overworld() != null) {
            CompoundTag data = new CompoundTag();
            data.putLong("Time", overworld().getGameTime());
            data.putBoolean("raining", overworld().isRaining());
            CompoundTag root = new CompoundTag();
            root.put("Data", data);
            try {
                Files.createDirectories(worldDir);
                NbtIo.writeCompressed(root, worldDir.resolve("level.dat"));
            } catch (IOException failed) {
                throw new UncheckedIOException("Could not save " + worldDir.resolve("level.dat"), failed);
            }
        }
        dataStorage.saveAndJoin();
        return !levels.isEmpty();
    }

    /** Saves and stops; the server stops running. */
    public void stopServer() {
        saveEverything(true, true, true);
        for (ServerLevel level : levels.values()) {
            level.close();
        }
        running = false;
    }
}
