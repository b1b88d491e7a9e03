// Stand-in for the game's SerializableChunkData: a chunk's saved form between its tag and the world; parse and read
// bring a tag into a chunk, copyOf and write take a chunk into a tag.
package net.minecraft.world.level.chunk.storage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.ProtoChunk;

public record SerializableChunkData(PalettedContainerFactory containerFactory, ChunkPos chunkPos, long lastUpdateTime,
        boolean lightCorrect, List<SectionData> sectionData) {

    /** One section: its y, in sections, and the ids of its 4096 block states, x fastest, then z, then y. */
    public record SectionData(int y, int[] states) {
    }

    public static SerializableChunkData parse(LevelHeightAccessor level, PalettedContainerFactory containers, CompoundTag tag) {
        List<SectionData> sections = new ArrayList<>();
        ListTag saved = tag.getListOrEmpty("sections");
        for (int i = 0; i < saved.size(); i++) {
            CompoundTag section = saved.getCompoundOrEmpty(i);
            sections.add(new SectionData(section.getByteOr("Y", (byte) 0),
                    containers.unpack(section.getCompoundOrEmpty("block_states"))));
        }
        return new SerializableChunkData(containers, new ChunkPos(tag.getIntOr("xPos", 0), tag.getIntOr("zPos", 0)),
                tag.getLongOr("LastUpdate", 0L), tag.getBooleanOr("isLightOn", false), sections);
    }

    /** The chunk these sections make, as read: nothing in it is unsaved yet. */
    public ProtoChunk read(ServerLevel level, PoiManager poi, RegionStorageInfo region, ChunkPos pos) {
        ProtoChunk chunk = new ProtoChunk(pos, level);
        for (SectionData section : sectionData) {
            int bottom = section.y() << 4;
            if (bottom < level.getMinY() || bottom > level.getMaxY()) {
                continue;
            }
            for (int i = 0; i < 4096; i++) {
                chunk.setBlockState(at(pos, bottom, i), Block.stateById(section.states()[i]));
            }
        }
        return chunk;
    }

    public static SerializableChunkData copyOf(ServerLevel level, ChunkAccess chunk) {
        List<SectionData> sections = new ArrayList<>();
        for (int y = level.getMinY() >> 4; y <= level.getMaxY() >> 4; y++) {
            int[] states = new int[4096];
            for (int i = 0; i < 4096; i++) {
                states[i] = Block.getId(chunk.getBlockState(at(chunk.getPos(), y << 4, i)));
            }
            sections.add(new SectionData(y, states));
        }
        // The stand-in world has no light to go wrong.
        return new SerializableChunkData(level.palettedContainerFactory(), chunk.getPos(), level.getGameTime(), true, sections);
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("DataVersion", SharedConstants.getCurrentVersion().dataVersion().version());
        tag.putInt("xPos", chunkPos.x());
        tag.putInt("zPos", chunkPos.z());
        tag.putLong("LastUpdate", lastUpdateTime);
        tag.putBoolean("isLightOn", lightCorrect);
        ListTag sections = new ListTag();
        for (SectionData data : sectionData) {
            CompoundTag section = new CompoundTag();
            section.putByte("Y", (byte) data.y());
            section.put("block_states", containerFactory.pack(data.states()));
            sections.add(section);
        }
        tag.put("sections", sections);
        return tag;
    }

    /** The place of a section's i-th state. */
    private static BlockPos at(ChunkPos pos, int bottom, int i) {
        return new BlockPos(pos.getMinBlockX() + (i & 15), bottom + (i >> 8), pos.getMinBlockZ() + (i >> 4 & 15));
    }
}
