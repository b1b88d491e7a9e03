// Stand-in for The One Probe's IProbeInfoProvider: only what this mod calls.
package mcjty.theoneprobe.api;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Adds lines for a probed block. */
public interface IProbeInfoProvider {
    Identifier getID();

    void addProbeInfo(ProbeMode mode, IProbeInfo probeInfo, Player player, Level world, BlockState blockState,
            IProbeHitData data);
}
