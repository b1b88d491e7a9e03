// Host stand-in: the other mods a start is told are present (--mods ID,...), each calling the mod as
// that mod would, and the console verbs that stand for a player using them.
package host;

import com.seibel.distanthorizons.DistantHorizons;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;

import host.mixin.GameClassLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.terraformersmc.modmenu.ModMenu;
import com.terraformersmc.modmenu.api.ModMenuApi;
import mcjty.theoneprobe.TheOneProbe;
import mcjty.theoneprobe.api.TheOneProbePlugin;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.LevelChunk;
import snownee.jade.Jade;
import snownee.jade.api.IWailaPlugin;

public final class StandInMods {
    private StandInMods() {}

    /** The stand-in mods by the ids they load under, with the package of their classes. */
    private static final Map<String, String> PACKAGES = Map.of("cloth-config", "me.shedaniel.clothconfig2.",
            "modmenu", "com.terraformersmc.modmenu.", "theoneprobe", "mcjty.theoneprobe.", "jade", "snownee.jade.",
            "distanthorizons", "com.seibel.distanthorizons.");

    /**
     * The mods named after {@code --mods}. The game class loader offers the classes of a stand-in mod only when it is
     * named, as a mod that is not installed has none.
     */
    public static List<String> present(String[] args) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--mods")) {
                for (String id : args[i + 1].split(",")) {
                    if (!id.isBlank()) {
                        ids.add(id.trim());
                    }
                }
            }
        }
        if (StandInMods.class.getClassLoader() instanceof GameClassLoader game) {
            PACKAGES.forEach((id, modPackage) -> {
                if (!ids.contains(id)) {
                    game.absent(modPackage);
                }
            });
        }
        return ids;
    }

    /** The present stand-in mods take up the mods' entrypoints for them and add their console verbs. */
    public static void serve(FabricLoaderImpl loader, ServerRun run) {
        if (loader.isModLoaded("theoneprobe")) {
            TheOneProbe probe = new TheOneProbe();
            for (TheOneProbePlugin plugin : loader.getEntrypoints("theoneprobe", TheOneProbePlugin.class)) {
                plugin.register(probe);
            }
            probeVerb(probe, run);
        }
    }

    /** Mod Menu on a Fabric client start: it takes the mods' {@code modmenu} entrypoints and serves the mod list. */
    public static void serveModMenu(FabricLoaderImpl loader, ServerRun run) {
        if (loader.isModLoaded("modmenu")) {
            ModMenu menu = new ModMenu();
            for (ModContainer mod : loader.getAllMods()) {
                String id = mod.getMetadata().getId();
                for (ModMenuApi api : loader.getEntrypoints(id, "modmenu", ModMenuApi.class)) {
                    menu.entrypoint(id, api);
                }
            }
            modList(run, menu::configScreen);
        }
    }

    /**
     * A mod list on a client start (Mod Menu's, NeoForge's own): {@code modconfig MOD} opens the config screen the mod
     * offers, over the open screen.
     */
    public static void modList(ServerRun run, BiFunction<String, Screen, Screen> configScreen) {
        run.verb("modconfig MOD", words -> {
            Minecraft mc = Minecraft.getInstance();
            Screen opened = configScreen.apply(words[1], mc.gui.screen());
            if (opened == null) {
                System.out.println("[client] the mod list has no config screen for " + words[1]);
                return;
            }
            mc.gui.setScreen(opened);
            System.out.println("[client] the mod list opened the config screen of " + words[1] + ": screen "
                    + opened.getClass().getSimpleName());
        });
    }

    /** probe NAME X Y Z: the player looks at the block with the probe; probe NAME TARGET: at a player or mob. */
    static void probeVerb(TheOneProbe probe, ServerRun run) {
        run.verb("probe", words -> {
            ServerPlayer player = run.playing(words[1]);
            if (words.length == 3) {
                Entity target = run.named(words[2]);
                print("The One Probe on " + words[2], probe.probeEntity(player, target.level(), target));
                return;
            }
            BlockPos pos = new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                    Integer.parseInt(words[4]));
            print("The One Probe at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ(),
                    probe.probeBlock(player, player.level(), pos));
        });
    }

    /** A stand-in mod's read-out on one line: what it looked at, then its lines. */
    private static void print(String at, List<String> lines) {
        System.out.println(at + ": " + (lines.isEmpty() ? "no lines" : String.join(" | ", lines)));
    }

    /** Distant Horizons on a client start, and the level it has loaded; null without them. */
    private static DistantHorizons distantHorizons;
    private static IDhApiLevelWrapper farLevel;

    /** A client start, before the client entrypoints run: Distant Horizons sets its API up first, as it loads first. */
    public static void clientStarting(Predicate<String> loaded) {
        if (loaded.test("distanthorizons")) {
            distantHorizons = new DistantHorizons();
        }
    }

    /**
     * A client start, after the client entrypoints: Jade loads its plugins; Distant Horizons follows the client's
     * level, reads the chunks that come in and draws a frame each tick; and their verbs are added. The loader finds
     * Jade's plugins its own way: Fabric by the {@code jade} entrypoint, NeoForge by their annotation.
     */
    public static void serveClient(Predicate<String> loaded, Supplier<List<IWailaPlugin>> jadePlugins, ServerRun run) {
        if (loaded.test("jade")) {
            Jade jade = new Jade(jadePlugins.get(), true);
            // jade X Y Z: the client's player looks at the block with Jade; jade TARGET: at a player or mob.
            run.verb("jade", words -> {
                if (words.length == 2) {
                    print("Jade on " + words[1], jade.lookAtEntity(run.named(words[1])));
                    return;
                }
                BlockPos pos = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                        Integer.parseInt(words[3]));
                ClientLevel level = Minecraft.getInstance().level;
                print("Jade at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ(),
                        level == null ? List.of() : jade.lookAtBlock(level, pos));
            });
        }
        if (distantHorizons != null) {
            ClientChunkEvents.CHUNK_LOAD.register((level, chunk) -> {
                if (farLevel != null && farLevel.getWrappedMcObject() == level) {
                    distantHorizons.chunkLoaded(farLevel, chunk.getPos().x(), chunk.getPos().z());
                }
            });
            ClientTickEvents.END_CLIENT_TICK.register(client -> {
                Object playing = farLevel == null ? null : farLevel.getWrappedMcObject();
                if (playing != client.level) {
                    if (playing != null) {
                        distantHorizons.levelUnloaded((ClientLevel) playing);
                    }
                    farLevel = client.level == null ? null : distantHorizons.levelLoaded(client.level);
                    // the chunks the client already holds are read too
                    for (LevelChunk chunk : farLevel == null ? List.<LevelChunk>of() : client.level.loadedChunks()) {
                        distantHorizons.chunkLoaded(farLevel, chunk.getPos().x(), chunk.getPos().z());
                    }
                }
                distantHorizons.frame();
            });
            // far X Z: the colour Distant Horizons draws the column in.
            run.verb("far", words -> {
                int x = Integer.parseInt(words[1]);
                int z = Integer.parseInt(words[2]);
                int rgb = farLevel == null ? -1 : distantHorizons.colorAt(farLevel, x, z);
                System.out.println("Distant Horizons at " + x + ", " + z + ": " + (rgb < 0 ? "nothing held"
                        : String.format("#%06X", rgb) + " (" + distantHorizons.blockAt(farLevel, x, z).getSerialString() + ")"));
            });
        }
    }
}
