// Stand-in for Distant Horizons itself: turns the client's chunks into far-terrain columns as it would, firing its
// API events for the handlers bound to them, and works out the colour each column is drawn in.
package com.seibel.distanthorizons;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.interfaces.config.IDhApiConfig;
import com.seibel.distanthorizons.api.interfaces.config.IDhApiConfigValue;
import com.seibel.distanthorizons.api.interfaces.config.client.IDhApiFogConfig;
import com.seibel.distanthorizons.api.interfaces.config.client.IDhApiGraphicsConfig;
import com.seibel.distanthorizons.api.enums.config.EDhApiHorizontalQuality;
import com.seibel.distanthorizons.api.enums.config.EDhApiMaxHorizontalResolution;
import com.seibel.distanthorizons.api.interfaces.data.IDhApiTerrainDataCache;
import com.seibel.distanthorizons.api.interfaces.data.IDhApiTerrainDataRepo;
import com.seibel.distanthorizons.api.interfaces.events.IDhApiEventInjector;
import com.seibel.distanthorizons.api.interfaces.factories.IDhApiWrapperFactory;
import com.seibel.distanthorizons.api.interfaces.render.IDhApiRenderProxy;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiWorldProxy;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiAfterRenderEvent;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBlockColorOverrideEvent;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBlockStateWrapperCreatedEvent;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiChunkProcessingEvent;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiLevelLoadEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;
import com.seibel.distanthorizons.api.objects.DhApiResult;
import com.seibel.distanthorizons.api.objects.data.DhApiTerrainDataPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.block.state.BlockState;

public final class DistantHorizons implements IDhApiEventInjector, IDhApiWrapperFactory, IDhApiWorldProxy,
        IDhApiTerrainDataRepo, IDhApiRenderProxy, IDhApiConfig {
    private final Map<Class<?>, List<Object>> handlers = new ConcurrentHashMap<>();
    /** One wrapper per block state: a state is wrapped, and its created event fired, once. */
    private final Map<BlockState, Wrapper> wrappers = new ConcurrentHashMap<>();
    private final List<LevelWrapper> levels = new CopyOnWriteArrayList<>();
    /** Chunks waiting to be read, as DH reads them off the caller's thread: at the next frame. */
    private final Queue<Runnable> reads = new ConcurrentLinkedQueue<>();
    private final Graphics graphics = new Graphics();

    /** Starts as DH does: the event bus and, once it is set up, the delayed parts of its API. */
    public DistantHorizons() {
        DhApi.events = this;
        DhApi.Delayed.wrapperFactory = this;
        DhApi.Delayed.worldProxy = this;
        DhApi.Delayed.terrainRepo = this;
        DhApi.Delayed.renderProxy = this;
        DhApi.Delayed.configs = this;
    }

    @Override
    public <T> void bind(Class<T> event, T handler) {
        handlers.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>()).add(handler);
    }

    private <T> void fire(Class<T> event, Consumer<T> call) {
        for (Object handler : handlers.getOrDefault(event, List.of())) {
            call.accept(event.cast(handler));
        }
    }

    /** DH loads a level of the client's world. */
    public IDhApiLevelWrapper levelLoaded(Level level) {
        LevelWrapper loaded = new LevelWrapper(level);
        levels.add(loaded);
        DhApiEventParam<DhApiLevelLoadEvent.EventParam> param =
                new DhApiEventParam<>(new DhApiLevelLoadEvent.EventParam(loaded));
        fire(DhApiLevelLoadEvent.class, handler -> handler.onLevelLoad(param));
        return loaded;
    }

    /** DH drops a level the client left, with its far terrain. */
    public void levelUnloaded(Level level) {
        levels.removeIf(loaded -> loaded.level == level);
    }

    /** The loaded level wrapping this game level; null when DH has not loaded it. */
    public IDhApiLevelWrapper levelOf(Level level) {
        for (LevelWrapper loaded : levels) {
            if (loaded.level == level) {
                return loaded;
            }
        }
        return null;
    }

    @Override
    public IDhApiBlockStateWrapper getBlockStateWrapper(Object[] objects, IDhApiLevelWrapper level) {
        BlockState state = (BlockState) objects[0];
        Wrapper known = wrappers.get(state);
        if (known != null) {
            return known;
        }
        Wrapper made = new Wrapper(state);
        DhApiBlockStateWrapperCreatedEvent.EventParam created =
                new DhApiBlockStateWrapperCreatedEvent.EventParam(made, state.isAir() ? 0 : 16);
        DhApiEventParam<DhApiBlockStateWrapperCreatedEvent.EventParam> param = new DhApiEventParam<>(created);
        fire(DhApiBlockStateWrapperCreatedEvent.class, handler -> handler.blockStateWrapperCreated(param));
        made.colorOverridable = created.getAllowApiColorOverride();
        made.opacity = created.getOpacity();
        known = wrappers.putIfAbsent(state, made);
        return known != null ? known : made;
    }

    /** A chunk of a loaded level came in: DH reads it off the caller's thread, here at the next frame. */
    public void chunkLoaded(IDhApiLevelWrapper level, int chunkX, int chunkZ) {
        reads.add(() -> readChunk((LevelWrapper) level, chunkX, chunkZ));
    }

    /**
     * Reads a chunk of a loaded level into far terrain: each column top down, the event fired wherever the block
     * changes, and the highest block that is not air kept (or what a handler put in its place).
     */
    private void readChunk(LevelWrapper loaded, int chunkX, int chunkZ) {
        Level world = loaded.level;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int relX = 0; relX < 16; relX++) {
            for (int relZ = 0; relZ < 16; relZ++) {
                int x = (chunkX << 4) + relX;
                int z = (chunkZ << 4) + relZ;
                Column column = null;
                BlockState last = null;
                for (int y = world.getMaxY(); y >= world.getMinY(); y--) {
                    BlockState state = world.getBlockState(at.set(x, y, z));
                    if (state == last) {
                        if (column != null && column.bottom == y + 1) {
                            column.bottom = y;
                        }
                        continue;
                    }
                    last = state;
                    DhApiChunkProcessingEvent.EventParam read = new DhApiChunkProcessingEvent.EventParam(loaded, chunkX,
                            chunkZ, relX, y, relZ, getBlockStateWrapper(new Object[] {state}, loaded));
                    DhApiEventParam<DhApiChunkProcessingEvent.EventParam> param = new DhApiEventParam<>(read);
                    fire(DhApiChunkProcessingEvent.class,
                            handler -> handler.blockOrBiomeChangedDuringChunkProcessing(param));
                    if (column == null && !state.isAir()) {
                        IDhApiBlockStateWrapper kept = read.getBlockOverride() != null ? read.getBlockOverride()
                                : read.currentBlock;
                        column = new Column((Wrapper) kept, y);
                    }
                }
                long key = columnKey(x, z);
                if (column != null) {
                    loaded.columns.put(key, column);
                } else {
                    loaded.columns.remove(key);
                }
            }
        }
    }

    /**
     * The colour DH draws the column in (RGB), or -1 where it holds none: the block's own map colour, handed to the
     * colour override handlers when its state allows it.
     */
    public int colorAt(IDhApiLevelWrapper level, int x, int z) {
        Column column = ((LevelWrapper) level).columns.get(columnKey(x, z));
        if (column == null) {
            return -1;
        }
        Integer drawn = column.drawn;
        if (drawn == null) {
            BlockState state = column.block.state;
            int own = (column.block.opacity * 255 / 16) << 24 | state.getBlock().defaultMapColor().col & 0xFFFFFF;
            DhApiBlockColorOverrideEvent.EventParam colored =
                    new DhApiBlockColorOverrideEvent.EventParam(column.block, level, x, column.top, z, own);
            if (column.block.colorOverridable) {
                DhApiEventParam<DhApiBlockColorOverrideEvent.EventParam> param = new DhApiEventParam<>(colored);
                fire(DhApiBlockColorOverrideEvent.class, handler -> handler.onBlockColorOverridden(param));
            }
            drawn = colored.getColor() & 0xFFFFFF;
            column.drawn = drawn;
        }
        return drawn;
    }

    /** The block DH holds on top of the column; null where it holds none. */
    public IDhApiBlockStateWrapper blockAt(IDhApiLevelWrapper level, int x, int z) {
        Column column = ((LevelWrapper) level).columns.get(columnKey(x, z));
        return column == null ? null : column.block;
    }

    /** A frame of far terrain: the chunks owed a read are read, the frame drawn, and the handlers told. */
    public void frame() {
        for (Runnable read = reads.poll(); read != null; read = reads.poll()) {
            read.run();
        }
        DhApiEventParam<Void> param = new DhApiEventParam<>(null);
        fire(DhApiAfterRenderEvent.class, handler -> handler.afterRender(param));
    }

    private static long columnKey(int x, int z) {
        return (long) x << 32 | z & 0xFFFFFFFFL;
    }

    @Override
    public boolean worldLoaded() {
        return !levels.isEmpty();
    }

    @Override
    public Iterable<IDhApiLevelWrapper> getAllLoadedLevelWrappers() {
        return new ArrayList<>(levels);
    }

    /** The loaded level the client plays in. */
    @Override
    public IDhApiLevelWrapper getSinglePlayerLevel() {
        Level playing = Minecraft.getInstance().level;
        return playing == null ? null : levelOf(playing);
    }

    @Override
    public DhApiResult<DhApiTerrainDataPoint> getSingleDataPointAtBlockPos(IDhApiLevelWrapper level, int x, int y,
            int z, IDhApiTerrainDataCache cache) {
        if (!(level instanceof LevelWrapper loaded) || !levels.contains(loaded)) {
            return DhApiResult.createFail("level not loaded");
        }
        Column column = loaded.columns.get(columnKey(x, z));
        return DhApiResult.createSuccess(column == null || y < column.bottom || y > column.top ? null
                : new DhApiTerrainDataPoint((byte) 0, column.bottom, column.top, column.block));
    }

    @Override
    public IDhApiTerrainDataCache createSoftCache() {
        return new IDhApiTerrainDataCache() {};
    }

    @Override
    public DhApiResult<Void> overwriteChunkDataAsync(IDhApiLevelWrapper level, Object[] objects) {
        if (!(level instanceof LevelWrapper loaded) || !levels.contains(loaded)) {
            return DhApiResult.createFail("level not loaded");
        }
        if (!(objects[0] instanceof ChunkAccess chunk)) {
            return DhApiResult.createFail("not a chunk: " + objects[0]);
        }
        chunkLoaded(loaded, chunk.getPos().x(), chunk.getPos().z());
        return DhApiResult.createSuccess(null);
    }

    @Override
    public DhApiResult<Boolean> clearRenderDataCache() {
        for (LevelWrapper loaded : levels) {
            for (Column column : loaded.columns.values()) {
                column.drawn = null;
            }
        }
        return DhApiResult.createSuccess(true);
    }

    @Override
    public IDhApiGraphicsConfig graphics() {
        return graphics;
    }

    /** A block state as DH holds it. */
    private static final class Wrapper implements IDhApiBlockStateWrapper {
        final BlockState state;
        volatile boolean colorOverridable;
        volatile int opacity;

        Wrapper(BlockState state) {
            this.state = state;
        }

        @Override
        public Object getWrappedMcObject() {
            return state;
        }

        @Override
        public boolean isAir() {
            return state.isAir();
        }

        @Override
        public boolean isLiquid() {
            return state.liquid();
        }

        @Override
        public String getSerialString() {
            return state.toString();
        }
    }

    /** A loaded level and its far-terrain columns, by column position. */
    private static final class LevelWrapper implements IDhApiLevelWrapper {
        final Level level;
        final Map<Long, Column> columns = new ConcurrentHashMap<>();

        LevelWrapper(Level level) {
            this.level = level;
        }

        @Override
        public Object getWrappedMcObject() {
            return level;
        }
    }

    /** A column's top run of one block, and the colour it was last drawn in (null until drawn). */
    private static final class Column {
        final Wrapper block;
        final int top;
        int bottom;
        volatile Integer drawn;

        Column(Wrapper block, int top) {
            this.block = block;
            this.top = top;
            this.bottom = top;
        }
    }

    /** A setting: what a mod set through the API stands over the player's own until cleared. */
    private static final class Value<T> implements IDhApiConfigValue<T> {
        volatile T set;
        volatile String setBy;

        @Override
        public void setValue(T value, String caller) {
            set = value;
            setBy = caller;
        }

        @Override
        public void clearValue() {
            set = null;
            setBy = null;
        }
    }

    private static final class Graphics implements IDhApiGraphicsConfig, IDhApiFogConfig {
        final Value<Integer> chunkRenderDistance = new Value<>();
        final Value<Boolean> enableDhFog = new Value<>();
        final Value<EDhApiHorizontalQuality> horizontalQuality = new Value<>();
        final Value<EDhApiMaxHorizontalResolution> maxHorizontalResolution = new Value<>();

        @Override
        public IDhApiConfigValue<Integer> chunkRenderDistance() {
            return chunkRenderDistance;
        }

        @Override
        public IDhApiFogConfig fog() {
            return this;
        }

        @Override
        public IDhApiConfigValue<Boolean> enableDhFog() {
            return enableDhFog;
        }

        @Override
        public IDhApiConfigValue<EDhApiHorizontalQuality> horizontalQuality() {
            return horizontalQuality;
        }

        @Override
        public IDhApiConfigValue<EDhApiMaxHorizontalResolution> maxHorizontalResolution() {
            return maxHorizontalResolution;
        }
    }
}
