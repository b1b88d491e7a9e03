// Stand-in for Fabric API's ModResourcePack: only what this mod calls.
package net.fabricmc.fabric.api.resource;

import net.minecraft.server.packs.PackResources;

/** A pack made of a mod's own files. */
public interface ModResourcePack extends PackResources {
}
