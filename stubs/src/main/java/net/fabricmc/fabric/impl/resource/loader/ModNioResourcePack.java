// Stand-in for Fabric API's own pack of a mod's files: read from the mod's roots.
package net.fabricmc.fabric.impl.resource.loader;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.resource.ModResourcePack;
import net.minecraft.server.packs.PathPackResources;

public class ModNioResourcePack extends PathPackResources implements ModResourcePack {
    public ModNioResourcePack(String modId, List<Path> roots) {
        super(modId, roots);
    }
}
