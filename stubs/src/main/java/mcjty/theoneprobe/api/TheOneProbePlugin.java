// Stand-in for The One Probe's TheOneProbePlugin: only what this mod calls.
package mcjty.theoneprobe.api;

/** A mod's Fabric entrypoint {@code theoneprobe}: handed the probe's API once. */
public interface TheOneProbePlugin {
    void register(ITheOneProbe probe);
}
