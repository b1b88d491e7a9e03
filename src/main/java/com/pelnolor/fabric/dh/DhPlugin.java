/*
 * Bridges Distant Horizons far-terrain rendering to DistantColors, so that worn squares appear in
 * far terrain in the color DistantColors picks. register binds five event handlers and hands one
 * instance of this class to DistantColors. Chunk processing swaps solid blocks at worn positions
 * for a ghost block wrapper that is built once and cached. Wrapper creation lets blocks that opt
 * in take an API color, and the color-override handler then asks DistantColors for each block's
 * RGB. The instance methods serve DistantColors.Plugin through the DhApi.Delayed services: reread,
 * wrap and redraw return null on success or a reason, and heldAt always returns readable text.
 */
package com.pelnolor.fabric.dh;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.enums.config.EDhApiHorizontalQuality;
import com.seibel.distanthorizons.api.enums.config.EDhApiMaxHorizontalResolution;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.interfaces.config.IDhApiConfigValue;
import com.seibel.distanthorizons.api.interfaces.config.client.IDhApiGraphicsConfig;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiAfterRenderEvent;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBlockColorOverrideEvent;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBlockStateWrapperCreatedEvent;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiChunkProcessingEvent;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiLevelLoadEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;
import com.seibel.distanthorizons.api.objects.DhApiResult;
import com.seibel.distanthorizons.api.objects.data.DhApiTerrainDataPoint;
import com.pelnolor.Trmt;
import com.pelnolor.block.ModBlocks;
import com.pelnolor.client.DistantColors;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Distant Horizons plugin: worn squares are drawn in far terrain in their map color.
 */
public final class DhPlugin implements DistantColors.Plugin
{
    /** The name config values are set under. */
    static final String CALLER = "TRMT: Reimagined";

    /** Opacity given to the wrappers of blocks that opt in. */
    static final int OPAQUE = 16;

    /**
     * Instances are only made inside register, which hands the single one to DistantColors.
     */
    private DhPlugin()
    {
    }

    /** Binds the event handlers; if the API refuses, far terrain keeps its own colors. */
    public static void register()
    {
        // The catch covers LinkageError as well, so a missing or changed API class or method at
        // link time logs a warning instead of stopping the game. Handlers bound before a failure
        // stay bound, because the catch does not unbind them.
        try
        {
            DhApi.events.bind(DhApiBlockStateWrapperCreatedEvent.class, new OptInTheGhost());
            DhApi.events.bind(DhApiChunkProcessingEvent.class, new PutTheWearOn());
            DhApi.events.bind(DhApiBlockColorOverrideEvent.class, new ColorTheWear());
            DhApi.events.bind(DhApiAfterRenderEvent.class, new CountTheFrames());
            // The plugin is registered after four of the handlers and before the level-load
            // handler, so that handler only starts passing levels once DistantColors holds the
            // plugin.
            DistantColors.registered(new DhPlugin());
            DhApi.events.bind(DhApiLevelLoadEvent.class, new OptInEveryGhost());
            Trmt.LOG.info("Distant Horizons {} (API {}.{}.{}): worn squares are drawn in far terrain in their map color",
                DhApi.getModVersion(), DhApi.getApiMajorVersion(), DhApi.getApiMinorVersion(), DhApi.getApiPatchVersion());
        }
        catch (final RuntimeException | LinkageError refused)
        {
            Trmt.LOG.warn("Distant Horizons is loaded and its API refused this mod's plugin; far terrain keeps its own colors: {}", refused.toString());
        }
    }

    /** Lets blocks that opt in have their color overridden, and makes them opaque. */
    static final class OptInTheGhost extends DhApiBlockStateWrapperCreatedEvent
    {
        @Override
        public void blockStateWrapperCreated(final DhApiEventParam<DhApiBlockStateWrapperCreatedEvent.EventParam> event)
        {
            // The event or its value may be null; such an event is ignored.
            if (event == null || event.value == null) return;
            final IDhApiBlockStateWrapper wrapper = event.value.getBlockStateWrapper();
            if (wrapper == null) return;
            // The decision rests on the wrapped Minecraft object, not on the wrapper itself.
            if (DistantColors.optsIn(wrapper.getWrappedMcObject()))
            {
                // The override permission and the opacity are set together, and only for blocks
                // that opt in; every other wrapper is left as the API built it.
                event.value.setAllowApiColorOverride(true);
                event.value.setOpacity(OPAQUE);
            }
        }
    }

    /** Hands every level Distant Horizons loads to {@link DistantColors}. */
    static final class OptInEveryGhost extends DhApiLevelLoadEvent
    {
        @Override
        public void onLevelLoad(final DhApiEventParam<DhApiLevelLoadEvent.EventParam> event)
        {
            if (event == null || event.value == null) return;
            // The level wrapper is passed on as it came, even if it is null.
            DistantColors.levelLoaded(event.value.levelWrapper);
        }
    }

    /** Replaces solid blocks on worn squares with the ghost block while chunks are processed. */
    static final class PutTheWearOn extends DhApiChunkProcessingEvent
    {
        @Override
        public void blockOrBiomeChangedDuringChunkProcessing(final DhApiEventParam<DhApiChunkProcessingEvent.EventParam> event)
        {
            if (event == null || event.value == null) return;
            // Reported for every event with a value, before air, liquids or other dimensions are
            // filtered out, so DistantColors hears of each chunk being processed even when nothing
            // is replaced.
            DistantColors.processing(event.value.chunkX, event.value.chunkZ);
            final EventParam at = event.value;
            // Air and liquids are left as they are.
            if (at.currentBlock == null || at.currentBlock.isAir() || at.currentBlock.isLiquid()) return;
            // Null when there is no client world or the level is in another dimension; the block
            // is then left as it is.
            final BlockGetter world = clientWorldFor(at.levelWrapper);
            if (world == null) return;
            // Positions come relative to the chunk; turn them into world coordinates.
            final int x = (at.chunkX << 4) + at.relativeBlockPosX, z = (at.chunkZ << 4) + at.relativeBlockPosZ;
            // chunkX << 4 multiplies by 16. Chunk 3 with relative x 5 gives world x 53, and chunk
            // -1 with relative x 15 gives -16 + 15 = -1, so negative chunks come out right.
            if (!DistantColors.wornAt(world, x, at.blockPosY, z)) return;
            // Already a ghost: nothing to replace.
            final Object wrapped = at.currentBlock.getWrappedMcObject();
            // Skipping blocks that are already a ghost keeps a ghost from being replaced by
            // itself.
            if (wrapped instanceof BlockState state && ModBlocks.isGhost(state.getBlock())) return;
            // ghostFor returns null until both the ghost block and the wrapper factory exist.
            // Until then the block keeps its own state, and later events retry.
            final IDhApiBlockStateWrapper ghost = ghostFor(at.levelWrapper);
            if (ghost != null) at.setBlockOverride(ghost);
        }
    }

    /** Paints a square in the color {@link DistantColors} gives it; -1 means keep the original. */
    static final class ColorTheWear extends DhApiBlockColorOverrideEvent
    {
        @Override
        public void onBlockColorOverridden(final DhApiEventParam<DhApiBlockColorOverrideEvent.EventParam> event)
        {
            if (event == null || event.value == null) return;
            final IDhApiBlockStateWrapper which = event.value.getBlockStateWrapper();
            final Object wrapped = which == null ? null : which.getWrappedMcObject();
            // Only wrappers around a BlockState are colored; anything else keeps its color.
            if (!(wrapped instanceof BlockState state)) return;
            // The world may be null here, when there is no client world or the level is in another
            // dimension, and colorAt receives it as is.
            final int rgb = DistantColors.colorAt(clientWorldFor(event.value.getLevelWrapper()), state,
                event.value.getBlockPosX(), event.value.getBlockPosY(), event.value.getBlockPosZ());
            // -1 has all 32 bits set, so it cannot clash with a 24-bit color such as white,
            // 0xFFFFFF. The RGB keeps red in bits 16–23, green in 8–15 and blue in 0–7, so
            // 0x7FA03C unpacks to 127, 160 and 60.
            if (rgb == -1) return;
            // The alpha is kept as it came.
            event.value.setColor(event.value.getAlpha(), (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
        }
    }

    /** Tells {@link DistantColors} that a frame was drawn. */
    static final class CountTheFrames extends DhApiAfterRenderEvent
    {
        @Override
        public void afterRender(final DhApiEventParam<Void> event)
        {
            // Runs after each Distant Horizons render; the event itself is not read.
            DistantColors.drawn();
        }
    }

    /**
     * The client's world, or null if there is none or the given level is in another dimension.
     */
    private static BlockGetter clientWorldFor(final IDhApiLevelWrapper level)
    {
        // Reads the client's game instance, so this path assumes it runs in a client.
        final var game = Minecraft.getInstance();
        final Level world = game == null ? null : game.level;
        if (world == null) return null;
        final Object wrapped = level == null ? null : level.getWrappedMcObject();
        // Only a wrapped Level in a different dimension is refused. A null wrapper, or one
        // wrapping something other than a Level, falls through and gets the client world.
        if (wrapped instanceof Level wrappedLevel && !wrappedLevel.dimension().equals(world.dimension())) return null;
        return world;
    }

    /** The ghost block's wrapper, made once. */
    private static volatile IDhApiBlockStateWrapper ghostWrapped;

    /**
     * Builds the wrapper lazily and caches it in the volatile field, so other threads see it once
     * it is written. Concurrent first calls may each build one, and the last one written is kept.
     * The level only matters for the first build; later calls reuse the cached wrapper for any
     * level.
     */
    private static IDhApiBlockStateWrapper ghostFor(final IDhApiLevelWrapper level)
    {
        IDhApiBlockStateWrapper known = ghostWrapped;
        // Until both the ghost block and the wrapper factory exist, nothing is cached and null is
        // returned.
        if (known == null && ModBlocks.ghost() != null && DhApi.Delayed.wrapperFactory != null)
        {
            known = DhApi.Delayed.wrapperFactory.getBlockStateWrapper(new Object[]{ ModBlocks.ghost().defaultBlockState() }, level);
            ghostWrapped = known;
        }
        return known;
    }

    /** The loaded Distant Horizons level wrapping this world, else the single-player level. */
    private static IDhApiLevelWrapper levelOf(final Object world)
    {
        // Null when Distant Horizons has no world proxy or no world loaded.
        if (DhApi.Delayed.worldProxy == null || !DhApi.Delayed.worldProxy.worldLoaded()) return null;
        for (final IDhApiLevelWrapper level : DhApi.Delayed.worldProxy.getAllLoadedLevelWrappers())
        {
            // Matched by identity (==) against the wrapped Minecraft object, not by equals.
            if (level != null && level.getWrappedMcObject() == world) return level;
        }
        // Fallback when no loaded level wraps this world; it may itself be null.
        return DhApi.Delayed.worldProxy.getSinglePlayerLevel();
    }

    /**
     * Always reads from the single-player level, whatever world the caller is in, and returns a
     * description, never null. A successful reading looks like "<serial> (detail level <n>, y
     * <bottom> to <top>)".
     */
    @Override
    public String heldAt(final int x, final int y, final int z)
    {
        // Read from the single-player level.
        final IDhApiLevelWrapper level = DhApi.Delayed.worldProxy == null ? null : DhApi.Delayed.worldProxy.getSinglePlayerLevel();
        if (level == null || DhApi.Delayed.terrainRepo == null)
            return "no single-player level loaded in Distant Horizons";
        // A new soft cache is created for every call.
        final DhApiResult<DhApiTerrainDataPoint> point =
            DhApi.Delayed.terrainRepo.getSingleDataPointAtBlockPos(level, x, y, z,
                DhApi.Delayed.terrainRepo.createSoftCache());
        // A failed result reports the API's message, and a missing result reports "no answer".
        if (point == null || !point.success) return "no reading: " + (point == null ? "no answer" : point.message);
        if (point.payload == null) return "nothing";
        final DhApiTerrainDataPoint p = point.payload;
        return (p.blockStateWrapper == null ? "no block" : p.blockStateWrapper.getSerialString())
            + " (detail level " + p.detailLevel + ", y " + p.bottomYBlockPos + " to " + p.topYBlockPos + ")";
    }

    /**
     * Asks Distant Horizons to rebuild its data for this chunk asynchronously, from the chunk and
     * world passed in that order. Returns null once the request is accepted; it does not wait for
     * the rebuild itself.
     */
    @Override
    public String reread(final Object world, final Object chunk)
    {
        if (DhApi.Delayed.terrainRepo == null) return "no terrain repository yet";
        final IDhApiLevelWrapper level = levelOf(world);
        // levelOf can fall back to the single-player level, so this fails only when that is
        // missing too.
        if (level == null) return "no level of this world loaded in Distant Horizons";
        final DhApiResult<Void> asked = DhApi.Delayed.terrainRepo.overwriteChunkDataAsync(level,
            new Object[]{ chunk, world });
        return asked != null && asked.success ? null : (asked == null ? "no answer" : asked.message);
    }

    /**
     * Only tests whether the factory can build a wrapper for the state in this level; the wrapper
     * is thrown away, and null means one was made.
     */
    @Override
    public String wrap(final Object state, final Object level)
    {
        if (DhApi.Delayed.wrapperFactory == null) return "no wrapper factory yet";
        if (!(level instanceof IDhApiLevelWrapper dhLevel)) return "not a level of Distant Horizons': " + level;
        return DhApi.Delayed.wrapperFactory.getBlockStateWrapper(new Object[]{ state }, dhLevel) == null
            ? "no wrapper made" : null;
    }

    /**
     * Clears Distant Horizons' render data cache so far terrain is rebuilt; null means the clear
     * succeeded.
     */
    @Override
    public String redraw()
    {
        if (DhApi.Delayed.renderProxy == null) return "no render proxy yet";
        final DhApiResult<Boolean> caught = DhApi.Delayed.renderProxy.clearRenderDataCache();
        return caught != null && caught.success ? null : (caught == null ? "no answer" : caught.message);
    }

    /**
     * A positive chunk count pins four graphics settings under CALLER. Zero or less clears the
     * same four, so each pin is undone by a call with 0.
     */
    @Override
    public void pinForPhotograph(final int chunks)
    {
        // Without the config service, neither pinning nor clearing happens.
        if (DhApi.Delayed.configs == null) return;
        final IDhApiGraphicsConfig g = DhApi.Delayed.configs.graphics();
        if (chunks > 0)
        {
            // Render distance, and no fog.
            set(g.chunkRenderDistance(), chunks);
            set(g.fog().enableDhFog(), Boolean.FALSE);
            // Finest far-terrain detail.
            set(g.horizontalQuality(), EDhApiHorizontalQuality.EXTREME);
            set(g.maxHorizontalResolution(), EDhApiMaxHorizontalResolution.BLOCK);
        }
        else
        {
            // Each clearValue matches one set in the branch above.
            g.chunkRenderDistance().clearValue();
            g.fog().enableDhFog().clearValue();
            g.horizontalQuality().clearValue();
            g.maxHorizontalResolution().clearValue();
        }
    }

    /**
     * Every value set here is tagged with CALLER as its setter.
     */
    private static <T> void set(final IDhApiConfigValue<T> config, final T value)
    {
        config.setValue(value, CALLER);
    }
}
