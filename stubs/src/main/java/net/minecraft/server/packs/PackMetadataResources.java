// Stand-in for the game's PackMetadataResources: only what this mod calls.
package net.minecraft.server.packs;

import java.io.InputStream;

import net.minecraft.server.packs.resources.IoSupplier;

/** The files at a pack's root, {@code pack.mcmeta} among them. */
public interface PackMetadataResources {
    /** A root file, or null when the pack has none there. */
    IoSupplier<InputStream> getRootResource(String... path);
}
