package com.pelnolor.neoforge.mixin;

import com.pelnolor.erosion.ErosionStore;
import com.pelnolor.neoforge.ErosionCarrier;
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

/**
 * Carries an erosion record through the chunk serializer.
 *
 * HEAD of {@code parse} converts the incoming chunk data; RETURN of
 * {@code parse} keeps the erosion record and the converted squares on the
 * parsed data, and {@code read} hands both to the {@link ErosionStore}.
 * {@code copyOf} takes the store's record for a chunk being saved, and
 * {@code write} puts it into the saved tag.
 */
@Mixin(SerializableChunkData.class)

public abstract class MixinChunkSerializer implements ErosionCarrier 
{

    /**
     * The raw erosion record carried on this chunk data; null when the chunk has none.
     */
    @Unique
    private byte[] trmt$erosion;

    /**
     * Squares converted from the incoming tag; null means the chunk wasn't converted.
     */
    @Unique
    private List<OriginalWorld.Square> trmt$converted;

    @Override
    public byte[] trmt$erosion()
    {
        return trmt$erosion;
    }

    @Override
    public void trmt$erosion(byte[] erosion)
    {
        trmt$erosion = erosion;
    }

    @Override
    public List<OriginalWorld.Square> trmt$converted()
    {
        return trmt$converted;
    }

    @Override
    public void trmt$converted(List<OriginalWorld.Square> squares)
    {
        trmt$converted = squares;
    }

    @Inject(method = "parse", at = @At("HEAD"))
    private static void trmt$convert(
        LevelHeightAccessor levelHeight, PalettedContainerFactory containers, CompoundTag tag,
        CallbackInfoReturnable<SerializableChunkData> callback) 
    {
        if (tag == null) 
        {
            return;
        }

        // A missing xPos or zPos is read as 0.
        OriginalChunk.convert(tag.getIntOr("xPos", 0), tag.getIntOr("zPos", 0), tag);
    }

    @Inject(method = "parse", at = @At("RETURN"))
    private static void trmt$keepParsed(
        LevelHeightAccessor levelHeight, PalettedContainerFactory containers, CompoundTag tag,
        CallbackInfoReturnable<SerializableChunkData> callback) 
    {
        // Taken before the null checks, so this parse's conversion is always taken, even when
        // parse returned nothing.
        var converted = OriginalChunk.takeConverted();
        var parsed = callback.getReturnValue();

        if (parsed == null || tag == null) 
        {
            return;
        }

        // The parsed data carries the fields this mixin adds.
        ErosionCarrier carrier = (ErosionCarrier) (Object) parsed;

        // A missing record stays null.
        carrier.trmt$erosion(tag.getByteArray("PelnoLorErosion").orElse(null));
        carrier.trmt$converted(converted);
    }

    @Inject(method = "read", at = @At("RETURN"))
    private void trmt$read(
        ServerLevel level, PoiManager poi, RegionStorageInfo region, ChunkPos pos,
        CallbackInfoReturnable<ProtoChunk> callback) 
    {
        byte[] blob = trmt$erosion;
        List<OriginalWorld.Square> converted = trmt$converted;

        if (level == null || pos == null) 
        {
            return;
        }

        //The store takes the record and the last update time as a compound.
        var tag = new CompoundTag();

        if (blob != null) 
        {
            tag.putByteArray("PelnoLorErosion", blob);
        }

        // LastUpdate is passed on even when there is no erosion record.
        tag.putLong("LastUpdate", ((SerializableChunkData) (Object) this).lastUpdateTime());

        // Called for every read chunk, with or without a record or a conversion.
        ErosionStore.get().chunkDataLoaded(level.dimension().identifier(), pos.x(), pos.z(), tag, converted);

        if (converted == null) 
        {
            return;
        }

        //A converted chunk is marked unsaved so the converted data gets written.
        var chunk = callback.getReturnValue();

        if (chunk != null) 
        {
            chunk.markUnsaved();
        }
    }

    /**
     * Hands the store's erosion record for this chunk to the copy being saved.
     */
    @Inject(method = "copyOf", at = @At("RETURN"))
    private static void trmt$take(
        ServerLevel level, ChunkAccess chunk, CallbackInfoReturnable<SerializableChunkData> callback) 
    {
        var copied = callback.getReturnValue();

        // An early return leaves the copy without a record, so write adds none.
        if (level == null || chunk == null || copied == null) 
        {
            return;
        }

        ((ErosionCarrier) (Object) copied).trmt$erosion(
            ErosionStore.get().chunkDataSaving(level.dimension().identifier(), chunk.getPos().x(), chunk.getPos().z()));
    }

    @Inject(method = "write", at = @At("RETURN"))
    private void trmt$write(CallbackInfoReturnable<CompoundTag> callback) 
    {
        CompoundTag tag = callback.getReturnValue();
        byte[] blob = trmt$erosion;

        // Without a record, the saved tag gets no PelnoLorErosion key.
        if (tag == null || blob == null) 
        {
            return;
        }

        tag.putByteArray("PelnoLorErosion", blob);
    }
}
