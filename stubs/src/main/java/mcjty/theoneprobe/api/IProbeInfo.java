// Stand-in for The One Probe's IProbeInfo: only what this mod calls.
package mcjty.theoneprobe.api;

import net.minecraft.network.chat.Component;

/** The read-out a provider writes lines into. */
public interface IProbeInfo {
    IProbeInfo text(Component text);
}
