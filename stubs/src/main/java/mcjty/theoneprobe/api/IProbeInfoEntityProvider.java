// Stand-in for The One Probe's IProbeInfoEntityProvider: only what this mod calls.
package mcjty.theoneprobe.api;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Adds lines for a probed entity. */
public interface IProbeInfoEntityProvider {
    String getID();

    void addProbeEntityInfo(ProbeMode mode, IProbeInfo probeInfo, Player player, Level world, Entity entity,
            IProbeHitEntityData data);
}
