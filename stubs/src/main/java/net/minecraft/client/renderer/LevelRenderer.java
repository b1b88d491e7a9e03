// Stand-in for the game's world renderer (Minecraft.levelExtractor): only what this mod calls.
package net.minecraft.client.renderer;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.SectionPos;

/** Keeps which sections must be built again before they are next drawn. */
public class LevelRenderer {
    private final Set<Long> dirty = ConcurrentHashMap.newKeySet();

    public void setSectionDirty(int sectionX, int sectionY, int sectionZ) {
        dirty.add(SectionPos.asLong(sectionX, sectionY, sectionZ));
    }

    /** The sections kept around the camera; the stand-in renderer keeps none. */
    public ViewArea viewArea() {
        return null;
    }

    /** Whether no section waits to be built: the stand-in builds none, so only unmarked ones count. */
    public boolean hasRenderedAllSections() {
        return dirty.isEmpty();
    }
}
