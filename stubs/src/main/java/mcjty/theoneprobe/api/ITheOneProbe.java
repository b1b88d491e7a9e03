// Stand-in for The One Probe's ITheOneProbe: only what this mod calls.
package mcjty.theoneprobe.api;

/** The probe's API, handed to the mods that add lines. */
public interface ITheOneProbe {
    void registerProvider(IProbeInfoProvider provider);

    void registerEntityProvider(IProbeInfoEntityProvider provider);
}
