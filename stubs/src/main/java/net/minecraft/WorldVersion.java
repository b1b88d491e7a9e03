// Stand-in for the game's WorldVersion: only what this mod calls.
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

public interface WorldVersion {
    String name();

    /** The data version this game saves with. */
    default DataVersion dataVersion() {
        return new DataVersion(SharedConstants.DATA_VERSION, "main");
    }
}
