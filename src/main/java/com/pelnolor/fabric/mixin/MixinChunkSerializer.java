/*
 * Carries erosion bytes and converted squares on each SerializableChunkData through chunk loading
 * and saving, in two @Unique fields. On load, the parse HEAD hook converts the raw tag through
 * OriginalChunk, and the parse RETURN hook stores the squares that conversion yields together with
 * any "PelnoLorErosion" bytes. The read RETURN hook then passes both, with the chunk's last update
 * time, to ErosionStore. On save, the copyOf hook fetches the erosion bytes from ErosionStore and
 * the write hook puts them into the outgoing tag. The two parse hooks run in the same call, so the
 * squares handed from HEAD to RETURN always belong to the chunk being parsed.
 */
package com.pelnolor.fabric.mixin;

import com.pelnolor.erosion.ErosionStore;
import com.pelnolor.fabric.ChunkErosionCarrier;
import com.pelnolor.original.OriginalChunk;
import com.pelnolor.original.OriginalWorld;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.storage.RegionStorageInfo;
import net.minecraft.world.level.chunk.storage.SerializableChunkData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Carries a chunk's erosion data and converted squares through loading and saving. */
@Mixin(SerializableChunkData.class)
public abstract class MixinChunkSerializer implements ChunkErosionCarrier
{
    /** The chunk's erosion bytes, as read from or to be written to its tag. */
    @Unique
    private byte[] trmt$erosion;
    /**
     * Squares converted while parsing this chunk. A null value means nothing was converted, and
     * read then leaves the chunk's saved state alone.
     */
    @Unique
    private List<OriginalWorld.Square> trmt$converted;

    @Override
    public byte[] trmt$erosion() { return trmt$erosion; }
    @Override
    public void trmt$erosion(final byte[] wear) { trmt$erosion = wear; }
    @Override
    public List<OriginalWorld.Square> trmt$converted() { return trmt$converted; }
    @Override
    public void trmt$converted(final List<OriginalWorld.Square> squares) { trmt$converted = squares; }

    /** Converts the chunk's tag before vanilla parses it. */
    @Inject(method = "parse", at = @At("HEAD"))
    private static void trmt$convert(final LevelHeightAccessor levelHeight, final PalettedContainerFactory containers,
                                     final CompoundTag tag, final CallbackInfoReturnable<SerializableChunkData> callback)
    {
        if (tag == null) return;
        // A missing xPos or zPos is read as 0.
        OriginalChunk.convert(tag.getIntOr("xPos", 0), tag.getIntOr("zPos", 0), tag);
    }

    /** Hands the converted squares and the stored erosion to the parsed data. */
    @Inject(method = "parse", at = @At("RETURN"))
    private static void trmt$parsed(final LevelHeightAccessor levelHeight, final PalettedContainerFactory containers,
                                    final CompoundTag tag, final CallbackInfoReturnable<SerializableChunkData> callback)
    {
        // Taken before the null checks, so it is called for every parse, including one that
        // returns no data.
        final List<OriginalWorld.Square> converted = OriginalChunk.takeConverted();
        final SerializableChunkData data = callback.getReturnValue();
        if (data == null || tag == null) return;
        ((ChunkErosionCarrier) (Object) data).trmt$converted(converted);
        // The field is set only when the tag holds a byte array under this key; otherwise it stays
        // null.
        tag.getByteArray("PelnoLorErosion").ifPresent(bytes -> ((ChunkErosionCarrier) (Object) data).trmt$erosion(bytes));
    }

    /** Passes the loaded erosion to the store; a converted chunk is marked unsaved so it gets written. */
    @Inject(method = "read", at = @At("RETURN"))
    private void trmt$read(final ServerLevel level, final PoiManager poi, final RegionStorageInfo region,
                           final ChunkPos pos, final CallbackInfoReturnable<ProtoChunk> callback)
    {
        // Both fields are read before the level and position checks, so the values gathered during
        // parse are the ones used.
        final byte[] bytes = trmt$erosion;
        final List<OriginalWorld.Square> converted = trmt$converted;
        if (level == null || pos == null) return;
        // A fresh, small tag carries only the erosion bytes and the last update time to the store,
        // not the whole chunk tag.
        final CompoundTag tag = new CompoundTag();
        if (bytes != null) tag.putByteArray("PelnoLorErosion", bytes);
        tag.putLong("LastUpdate", ((SerializableChunkData) (Object) this).lastUpdateTime());
        ErosionStore.get().chunkDataLoaded(level.dimension().identifier(), pos.x(), pos.z(), tag, converted);
        if (converted == null) return;
        final ProtoChunk chunk = callback.getReturnValue();
        // Marking the chunk unsaved makes the game write it back in its converted form.
        if (chunk != null) chunk.markUnsaved();
    }

    /** Takes the chunk's erosion from the store when its data is copied for saving. */
    @Inject(method = "copyOf", at = @At("RETURN"))
    private static void trmt$copied(final ServerLevel level, final ChunkAccess chunk,
                                    final CallbackInfoReturnable<SerializableChunkData> callback)
    {
        final SerializableChunkData data = callback.getReturnValue();
        // Without a level, chunk or data, no erosion is fetched and the field stays as it is.
        if (level == null || chunk == null || data == null) return;
        ((ChunkErosionCarrier) (Object) data).trmt$erosion(
            ErosionStore.get().chunkDataSaving(level.dimension().identifier(), chunk.getPos().x(), chunk.getPos().z()));
    }

    /** Writes the erosion into the saved tag. */
    @Inject(method = "write", at = @At("RETURN"))
    private void trmt$write(final CallbackInfoReturnable<CompoundTag> callback)
    {
        // Chunks with no erosion bytes are saved without the "PelnoLorErosion" key.
        final CompoundTag tag = callback.getReturnValue();
        final byte[] bytes = trmt$erosion;
        if (tag != null && bytes != null) tag.putByteArray("PelnoLorErosion", bytes);
    }
}
