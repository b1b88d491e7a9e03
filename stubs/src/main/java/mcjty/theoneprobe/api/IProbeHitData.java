// Stand-in for The One Probe's IProbeHitData: only what this mod calls.
package mcjty.theoneprobe.api;

import net.minecraft.core.BlockPos;

/** Where the probe hit a block. */
public interface IProbeHitData {
    BlockPos getPos();
}
