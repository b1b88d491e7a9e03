// Stand-in for NeoForge's ChunkEvent: only what this mod calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    public ChunkEvent(Level level, ChunkAccess chunk) {
        super(level);
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    /** A chunk was loaded, generated new or read from the save. */
    public static class Load extends ChunkEvent {
        public Load(Level level, ChunkAccess chunk) {
            super(level, chunk);
        }
    }

    /** A chunk is unloaded. */
    public static class Unload extends ChunkEvent {
        public Unload(Level level, ChunkAccess chunk) {
            super(level, chunk);
        }
    }
}
