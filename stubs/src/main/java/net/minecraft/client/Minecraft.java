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
    /** Draws the world's sections; null out of a world. */
    public volatile LevelRenderer levelExtractor;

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

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Queues work for the client thread; it runs when the client next runs its tasks, in the order queued. */
    public void execute(Runnable task) {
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

    public net.minecraft.server.packs.resources.ReloadableResourceManager getResourceManager() {
        return resourceManager;
    }

    private final net.minecraft.client.resources.model.ModelManager modelManager = new net.minecraft.client.resources.model.ModelManager();

    /** The baked block models (models stand-ins). */
    public net.minecraft.client.resources.model.ModelManager getModelManager() {
        return modelManager;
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
}
