// Stand-in for the game's NoteBlockInstrument: only what this mod and the stand-in blocks call.
package net.minecraft.world.level.block.state.properties;

/** The instrument a note block plays over a block. */
public enum NoteBlockInstrument {
    HARP, BASEDRUM, SNARE, BASS, FLUTE, CHIME, COW_BELL
}
