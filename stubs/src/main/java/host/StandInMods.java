// Host stand-in: the other mods a start is told are present (--mods ID,...), each calling the mod as
// that mod would, and the console verbs that stand for a player using them.
package host;

import java.util.List;

import mcjty.theoneprobe.TheOneProbe;
import mcjty.theoneprobe.api.TheOneProbePlugin;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

public final class StandInMods {
    private StandInMods() {}

    /** Marks the mods named after {@code --mods} as loaded. */
    public static void present(FabricLoaderImpl loader, String[] args) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--mods")) {
                for (String id : args[i + 1].split(",")) {
                    if (!id.isBlank()) {
                        loader.present(id.trim());
                    }
                }
            }
        }
    }

    /** The present stand-in mods take up the mods' entrypoints for them and add their console verbs. */
    public static void serve(FabricLoaderImpl loader, ServerRun run) {
        if (loader.isModLoaded("theoneprobe")) {
            TheOneProbe probe = new TheOneProbe();
            for (TheOneProbePlugin plugin : loader.getEntrypoints("theoneprobe", TheOneProbePlugin.class)) {
                plugin.register(probe);
            }
            // probe NAME X Y Z: the player looks at the block with the probe.
            run.verb("probe", words -> {
                ServerPlayer player = run.server().getPlayerList().getPlayerByName(words[1]);
                if (player == null) {
                    throw new IllegalArgumentException("no player " + words[1] + " is playing");
                }
                BlockPos pos = new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                        Integer.parseInt(words[4]));
                List<String> lines = probe.probeBlock(player, player.level(), pos);
                System.out.println("The One Probe at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + ": "
                        + (lines.isEmpty() ? "no lines" : String.join(" | ", lines)));
            });
        }
    }
}
