// Stand-in for the game's ServerLevel: a flat world (bedrock, two dirt, grass) that the server ticks, kept in region files.
package net.minecraft.server.level;

import com.mojang.serialization.Dynamic;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ProgressListener;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.util.datafix.fixes.References;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.storage.RegionFileStorage;
import net.minecraft.world.level.chunk.storage.RegionStorageInfo;
import net.minecraft.world.level.chunk.storage.SerializableChunkData;

public class ServerLevel extends Level {
    /** What the loader does when a level loads and its chunks come and go; the start sets it. */
    public interface Events {
        default void levelLoaded(ServerLevel level) {}

        default void chunkLoaded(ServerLevel level, LevelChunk chunk, boolean generated) {}

        default void chunkUnloaded(ServerLevel level, LevelChunk chunk) {}

        /** A chunk went out to a player's client. */
        default void chunkSent(ServerPlayer player, LevelChunk chunk, ServerLevel level) {}

        /** An explosion found the blocks it breaks; the list may still be changed. */
        default void detonated(ServerLevel level, net.minecraft.world.level.ServerExplosion explosion, List<BlockPos> toBlow) {}
    }

    public static volatile Events events = new Events() {};

    private final MinecraftServer server;
    private final List<Entity> entities = new ArrayList<>();
    private final RegionFileStorage storage;
    /** The entities but players, kept per chunk in their own region files, as the game keeps them. */
    private final RegionFileStorage entityStorage;
    /** The chunks whose saved entities may be out of date: they held some when read or last saved. */
    private final java.util.Set<ChunkPos> withEntities = new java.util.HashSet<>();
    private final RegionStorageInfo regionInfo;
    private final PalettedContainerFactory containers = new PalettedContainerFactory();
    private final PoiManager poi = new PoiManager();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        Path world = server.getWorldDirectory();
        this.storage = new RegionFileStorage(regionFolder(world, dimension));
        this.entityStorage = new RegionFileStorage(regionFolder(world, dimension).resolveSibling("entities"));
        this.regionInfo = new RegionStorageInfo(String.valueOf(world.getFileName()), dimension, "chunk");
    }

    /** Where the game keeps a level's region files: the overworld's in the world folder, the others in their own. */
    private static Path regionFolder(Path world, ResourceKey<Level> dimension) {
        Identifier id = dimension.identifier();
        Path folder = dimension.equals(OVERWORLD) ? world
                : dimension.equals(NETHER) ? world.resolve("DIM-1")
                : dimension.equals(END) ? world.resolve("DIM1")
                : world.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath());
        return folder.resolve("region");
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public PalettedContainerFactory palettedContainerFactory() {
        return containers;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    protected LevelChunk makeChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = load(new ChunkPos(chunkX, chunkZ));
        if (chunk != null) {
            return chunk;
        }
        chunk = super.makeChunk(chunkX, chunkZ);
        ChunkPos pos = chunk.getPos();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int bx = pos.getMinBlockX() + x;
                int bz = pos.getMinBlockZ() + z;
                chunk.setBlockState(new BlockPos(bx, getMinY(), bz), Blocks.BEDROCK.defaultBlockState());
                chunk.setBlockState(new BlockPos(bx, getMinY() + 1, bz), Blocks.DIRT.defaultBlockState());
                chunk.setBlockState(new BlockPos(bx, getMinY() + 2, bz), Blocks.DIRT.defaultBlockState());
                chunk.setBlockState(new BlockPos(bx, getMinY() + 3, bz), Blocks.GRASS_BLOCK.defaultBlockState());
            }
        }
        chunk.tryMarkSaved();
        events.chunkLoaded(this, chunk, true);
        loadEntities(pos);
        return chunk;
    }

    /** The chunk as its region file holds it, brought up to this game's data version; null when it was never saved. */
    private LevelChunk load(ChunkPos pos) {
        CompoundTag tag = read(storage, pos);
        if (tag == null) {
            return null;
        }
        SerializableChunkData data = SerializableChunkData.parse(this, containers, upgradeChunkTag(tag));
        LevelChunk chunk = new LevelChunk(this, data.read(this, poi, regionInfo, pos));
        chunks.put(pos.toLong(), chunk);
        events.chunkLoaded(this, chunk, false);
        loadEntities(pos);
        return chunk;
    }

    /** What a region file holds of a chunk; null when nothing was saved. */
    private CompoundTag read(RegionFileStorage from, ChunkPos pos) {
        try {
            return from.read(pos);
        } catch (IOException failed) {
            throw new UncheckedIOException("Could not read chunk " + pos + " of " + this, failed);
        }
    }

    /** A chunk tag saved by an older data version, as the game's fixer brings it up to this one. */
    private static CompoundTag upgradeChunkTag(CompoundTag tag) {
        int version = NbtUtils.getDataVersion(tag, -1);
        int current = SharedConstants.getCurrentVersion().dataVersion().version();
        if (version >= current) {
            return tag;
        }
        return (CompoundTag) DataFixers.getDataFixer()
                .update(References.CHUNK, new Dynamic<Tag>(NbtOps.INSTANCE, tag), version, current).getValue();
    }

    /** The entities saved in a chunk, each made by its type and read back; a type no longer known is left out. */
    private void loadEntities(ChunkPos pos) {
        CompoundTag tag = read(entityStorage, pos);
        for (Tag each : tag == null ? new ListTag() : tag.getListOrEmpty("Entities")) {
            CompoundTag saved = (CompoundTag) each;
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(saved.getStringOr("id", "")));
            Entity entity = type == null ? null : type.create(this);
            if (entity != null) {
                entity.load(new ValueInput(saved));
                entities.add(entity);
                withEntities.add(pos);
            }
        }
    }

    /** An entity comes into the level. */
    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    /** One game tick of this level. */
    public void tick() {
        advanceTime();
        // Riders sit on their mounts.
        for (Entity entity : getAllEntities()) {
            if (entity.getVehicle() != null) {
                entity.getVehicle().positionRider(entity);
            }
        }
        // Each player's view follows it, and its connection sends the chunks that came into it.
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player && player.connection != null) {
                chunkSource.move(player);
                player.connection.chunkSender.sendNextChunks(player);
            }
        }
    }

    /** Saves the level; a skipped save writes nothing. */
    public void save(ProgressListener progress, boolean flush, boolean skip) {
        if (skip) {
            return;
        }
        Map<ChunkPos, CompoundTag> unsaved = new LinkedHashMap<>();
        for (LevelChunk chunk : loadedChunks()) {
            if (chunk.isUnsaved()) {
                unsaved.put(chunk.getPos(), SerializableChunkData.copyOf(this, chunk).write());
            }
            chunk.tryMarkSaved();
        }
        // the entities of each chunk, and an empty list where they have all gone
        Map<ChunkPos, ListTag> held = new LinkedHashMap<>();
        withEntities.forEach(was -> held.put(was, new ListTag()));
        withEntities.clear();
        for (Entity entity : entities) {
            if (!(entity instanceof ServerPlayer)) {
                BlockPos at = entity.blockPosition();
                ChunkPos in = new ChunkPos(at.getX() >> 4, at.getZ() >> 4);
                withEntities.add(in);
                CompoundTag saved = new CompoundTag();
                saved.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
                entity.saveWithoutId(new ValueOutput(saved));
                held.computeIfAbsent(in, unused -> new ListTag()).add(saved);
            }
        }
        Map<ChunkPos, CompoundTag> entityChunks = new LinkedHashMap<>();
        held.forEach((in, list) -> {
            CompoundTag tag = new CompoundTag();
            tag.put("Entities", list);
            entityChunks.put(in, tag);
        });
        try {
            storage.write(unsaved);
            entityStorage.write(entityChunks);
        } catch (IOException failed) {
            throw new UncheckedIOException("Could not save the chunks of " + this, failed);
        }
    }

    /** The entities in the level, players among them. */
    /** Sends particles to the players near; the stand-in has no one drawing them, so it counts them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        return count;
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities);
    }

    /** Sets a block; the clients of other games that play in the level are sent the change (the joined form). */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        boolean changed = super.setBlock(pos, state, flags);
        for (Entity entity : changed ? getAllEntities() : List.<Entity>of()) {
            if (entity instanceof ServerPlayer player && player.connection != null && player.connection.remote != null) {
                player.connection.remote.block(pos, state);
            }
        }
        return changed;
    }

    /** A player comes into the level. */
    public void addNewPlayer(ServerPlayer player) {
        entities.add(player);
        chunkSource.move(player);
    }

    /** A player leaves the level at once, off what it rode. */
    public void removePlayerImmediately(ServerPlayer player) {
        player.stopRiding();
        entities.remove(player);
        chunkSource.removePlayer(player);
    }

    /** The level closes after its last save: every chunk leaves. */
    public void close() {
        for (LevelChunk chunk : new ArrayList<>(loadedChunks())) {
            events.chunkUnloaded(this, chunk);
        }
        chunks.clear();
    }
}
