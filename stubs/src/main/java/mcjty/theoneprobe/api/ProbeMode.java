// Stand-in for The One Probe's ProbeMode: only what this mod calls.
package mcjty.theoneprobe.api;

/** How much the player asked the probe to show. */
public enum ProbeMode {
    NORMAL,
    EXTENDED,
    DEBUG
}
