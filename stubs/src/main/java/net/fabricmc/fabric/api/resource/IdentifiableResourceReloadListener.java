// Stand-in for Fabric API's IdentifiableResourceReloadListener: only what this mod calls.
package net.fabricmc.fabric.api.resource;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;

/** A reload listener known by an id. */
public interface IdentifiableResourceReloadListener extends PreparableReloadListener {
    Identifier getFabricId();
}
