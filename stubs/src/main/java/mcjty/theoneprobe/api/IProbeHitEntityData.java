// Stand-in for The One Probe's IProbeHitEntityData: only what this mod calls (nothing but the type).
package mcjty.theoneprobe.api;

/** Where the probe hit an entity. */
public interface IProbeHitEntityData {
}
