// Stand-in for the game's Level: block states held in chunks, made on demand.
package net.minecraft.world.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    @Override
    public int getHeight() {
        return 384;
    }

    public long getGameTime() {
        return gameTime;
    }

    protected void advanceTime() {
        gameTime++;
    }

    /** Sets the level's time, as the world's {@code level.dat} keeps it. */
    public void setGameTime(long time) {
        gameTime = time;
    }

    /** The chunk, made when absent. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(chunkX, chunkZ));
        return chunk != null ? chunk : makeChunk(chunkX, chunkZ);
    }

    /** The chunk, made when absent and asked to load; otherwise null when absent. */
    @Override
    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        return load ? getChunk(chunkX, chunkZ) : chunks.get(ChunkPos.asLong(chunkX, chunkZ));
    }

    /** Makes and holds a chunk that was not there. */
    protected LevelChunk makeChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
        chunks.put(chunk.getPos().toLong(), chunk);
        return chunk;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.asLong(chunkX, chunkZ));
    }

    public Collection<LevelChunk> loadedChunks() {
        return Collections.unmodifiableCollection(chunks.values());
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (pos.getY() < getMinY() || pos.getY() > getMaxY()) {
            return Blocks.AIR.defaultBlockState();
        }
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < getMinY() || pos.getY() > getMaxY()) {
            return false;
        }
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos, state) != null;
    }

    /** The first block whose shape the look meets, stepping along it a sixteenth of a block at a time. */
    public BlockHitResult clip(ClipContext look) {
        Vec3 from = look.getFrom();
        Vec3 to = look.getTo();
        double length = from.distanceTo(to);
        int steps = Math.max(1, (int) Math.ceil(length * 16));
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            Vec3 at = new Vec3(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t, from.z + (to.z - from.z) * t);
            BlockPos pos = new BlockPos((int) Math.floor(at.x), (int) Math.floor(at.y), (int) Math.floor(at.z));
            if (!getBlockState(pos).isAir()) {
                return BlockHitResult.hit(at, net.minecraft.core.Direction.UP, pos);
            }
        }
        return BlockHitResult.miss(to, net.minecraft.core.Direction.UP,
                new BlockPos((int) Math.floor(to.x), (int) Math.floor(to.y), (int) Math.floor(to.z)));
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    private boolean raining;

    public boolean isRaining() {
        return raining;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    /** Whether rain falls on the place: it rains, and nothing at or above it stops falling things (a solid block or a liquid). */
    public boolean isRainingAt(BlockPos pos) {
        if (!raining) {
            return false;
        }
        for (int y = Math.max(pos.getY(), getMinY()); y <= getMaxY(); y++) {
            BlockPos at = new BlockPos(pos.getX(), y, pos.getZ());
            BlockState state = getBlockState(at);
            if (state.liquid() || !state.getCollisionShape(this, at).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** An effect for those who watch the place (2001: a block breaks); the stand-in has no one to show it to. */
    public void levelEvent(int type, BlockPos pos, int data) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.identifier() + "]";
    }

    /** The registries the level reads: the built-in ones, and the data-driven ones the packs fill. */
    public net.minecraft.core.RegistryAccess registryAccess() {
        return net.minecraft.core.RegistryAccess.BUILT_IN;
    }
}
