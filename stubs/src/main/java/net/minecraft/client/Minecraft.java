// Stand-in for the game's Minecraft (the client): only what this mod calls.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** The world the client plays in; null out of a world. */
    public volatile ClientLevel level;
    /** The player the client plays; null out of a world. */
    public volatile LocalPlayer player;
    /** The player's doings that go to the server; null out of a world. */
    public volatile net.minecraft.client.multiplayer.MultiPlayerGameMode gameMode;
    /** Draws the world's sections; null out of a world. */
    public volatile LevelRenderer levelExtractor;
    /** The world renderer that draws the built sections. */
    public volatile LevelRenderer levelRenderer;

    /** What the player looks at; null when nothing. */
    public volatile net.minecraft.world.phys.HitResult hitResult;

    /** The open screen (settings-screens stand-ins). */
    public final net.minecraft.client.gui.Gui gui = new net.minecraft.client.gui.Gui(this);
    public final net.minecraft.client.gui.Font font = new net.minecraft.client.gui.Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    /** Modifier keys held now (KeyEvent.SHIFT | CONTROL | ALT bits), set by the host's input. */
    public volatile int modifiersDown;

    public boolean hasShiftDown() {
        return (modifiersDown & 1) != 0;
    }

    public boolean hasControlDown() {
        return (modifiersDown & 2) != 0;
    }

    public boolean hasAltDown() {
        return (modifiersDown & 4) != 0;
    }

    /** The connection to the server the client plays on; null out of a world (NeoForge start's client). */
    public volatile net.minecraft.client.multiplayer.ClientPacketListener connection;

    public net.minecraft.client.multiplayer.ClientPacketListener getConnection() {
        return connection;
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** The client's own thread: the one that made the client, which the start runs it on. */
    private final Thread thread = Thread.currentThread();

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    /** Queues work for the client thread; it runs when the client next runs its tasks, in the order queued. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Queues work for the client thread, even from that thread; it runs when the client next runs its tasks, in the order queued. */
    public void tell(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued work on the calling thread, the client's, as the client does every frame. */
    public void runAllTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
    }

    private final net.minecraft.server.packs.resources.ReloadableResourceManager resourceManager =
            new net.minecraft.server.packs.resources.ReloadableResourceManager(net.minecraft.server.packs.PackType.CLIENT_RESOURCES);
    private final net.minecraft.client.resources.model.AtlasManager atlasManager = new net.minecraft.client.resources.model.AtlasManager();
    /** The client's packs; the client start gives it its sources (host.ClientResources). */
    public volatile net.minecraft.server.packs.repository.PackRepository resourcePackRepository =
            new net.minecraft.server.packs.repository.PackRepository();

    public net.minecraft.server.packs.resources.ResourceManager getResourceManager() {
        return resourceManager;
    }

    private final net.minecraft.client.resources.model.ModelManager modelManager = new net.minecraft.client.resources.model.ModelManager();

    /** The baked block models (models stand-ins). */
    public net.minecraft.client.resources.model.ModelManager getModelManager() {
        return modelManager;
    }

    private final net.minecraft.client.color.block.BlockColors blockColors = new net.minecraft.client.color.block.BlockColors();

    /** The blocks' tint sources (models stand-ins). */
    public net.minecraft.client.color.block.BlockColors getBlockColors() {
        return blockColors;
    }

    public net.minecraft.client.resources.model.AtlasManager getAtlasManager() {
        return atlasManager;
    }

    /** Reads the packs again: the reload listeners run, then the block atlas is loaded and stitched. */
    public void reloadResourcePacks() {
        resourcePackRepository.reload();
        resourceManager.reload(resourcePackRepository.openAllSelected());
        net.minecraft.client.renderer.texture.TextureAtlas blocks = atlasManager.getAtlasOrThrow(net.minecraft.data.AtlasIds.BLOCKS);
        blocks.upload(net.minecraft.client.renderer.texture.SpriteLoader.create(blocks)
                .loadAndStitch(resourceManager, net.minecraft.data.AtlasIds.BLOCKS, 0, Runnable::run, java.util.Set.of()).join());
    }

    private final net.minecraft.client.renderer.texture.TextureManager textureManager =
            new net.minecraft.client.renderer.texture.TextureManager();
    private final net.minecraft.client.sounds.SoundManager soundManager = new net.minecraft.client.sounds.SoundManager();
    /** Whether this client runs its own server (a single-player world); the client start sets it. */
    public volatile boolean singleplayerServer;
    /** Set by {@link #stop()}: the client's loop ends when it sees it. */
    public volatile boolean stopping;

    public net.minecraft.client.renderer.texture.TextureManager getTextureManager() {
        return textureManager;
    }

    public net.minecraft.client.sounds.SoundManager getSoundManager() {
        return soundManager;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer;
    }

    /** Asks the client to shut down. */
    public void stop() {
        stopping = true;
    }

    private final net.minecraft.client.renderer.item.ItemModelResolver itemModelResolver =
            new net.minecraft.client.renderer.item.ItemModelResolver();

    public net.minecraft.client.renderer.item.ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    private final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher =
            new net.minecraft.client.renderer.entity.EntityRenderDispatcher();

    public net.minecraft.client.renderer.entity.EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }
}
