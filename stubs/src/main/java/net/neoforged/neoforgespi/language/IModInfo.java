// Stand-in for NeoForge's IModInfo: only what this mod calls.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    /** The mod's version; its text is what the mod reads. */
    Object getVersion();
}
