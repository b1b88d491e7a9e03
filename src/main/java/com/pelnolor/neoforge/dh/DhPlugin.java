/*
 * Connects the mod to Distant Horizons through its event API. register binds handlers that do four
 * things: let opted-in block states take a color override, swap worn solid blocks for the ghost
 * block while a chunk is processed, repaint those blocks with the RGB that DistantColors gives,
 * and report each rendered frame and loaded level. The same class is the DistantColors.Plugin,
 * whose methods read a terrain data point, rewrite a chunk's data, build a wrapper, clear render
 * caches or pin graphics settings. reread, wrap and redraw return a message on failure and null on
 * success. Each DhApi.Delayed member is null-checked before use, and the one piece of shared state
 * is the lazily built ghost wrapper.
 */
package com.pelnolor.neoforge.dh;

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
 * Draws worn squares in Distant Horizons' far terrain in their map color:
 * worn blocks are swapped for the ghost block while DH processes a chunk,
 * and opted-in block states get their color overridden.
 */
public final class DhPlugin implements DistantColors.Plugin 
{

    /**
     * Name given to Distant Horizons as the source of config changes.
     */
    static final String CALLER = "TRMT: Reimagined";

    /**
     * Opacity given to opted-in block states.
     */
    static final int OPAQUE = 16;

    /**
     * The ghost block's wrapper, built once and then shared.
     */
    private static volatile IDhApiBlockStateWrapper ghostWrapped;

    /**
     * Only register creates an instance, which it hands to DistantColors as the plugin.
     */
    private DhPlugin() 
    {
    }

    /**
     * Binds the event handlers; if the API refuses them, this is logged and
     * far terrain keeps its own colors.
     */
    public static void register() 
    {
        // The catch covers both runtime errors and linkage errors from a mismatched API; handlers
        // bound before the failing call stay bound.
        try 
        {
            // Each handler is a separate event subclass; DH calls them on its own schedule, not in
            // this order.
            DhApi.events.bind(DhApiBlockStateWrapperCreatedEvent.class, new OptInTheGhost());
            DhApi.events.bind(DhApiChunkProcessingEvent.class, new PutTheWearOn());
            DhApi.events.bind(DhApiBlockColorOverrideEvent.class, new ColorTheWear());
            DhApi.events.bind(DhApiAfterRenderEvent.class, new CountTheFrames());
            DistantColors.registered(new DhPlugin());
            //Registered before the level-load handler is bound.
            DhApi.events.bind(DhApiLevelLoadEvent.class, new OptInEveryGhost());
            // Reached only when every bind and the registration succeeded, so the log confirms the
            // whole plugin is active.
            Trmt.LOG.info("Distant Horizons {} (API {}.{}.{}): worn squares are drawn in far terrain in their map color",
                DhApi.getModVersion(), DhApi.getApiMajorVersion(), DhApi.getApiMinorVersion(), DhApi.getApiPatchVersion());
        } 
        catch (RuntimeException | LinkageError refused) 
        {
            //An incompatible API is logged, not crashed on.
            Trmt.LOG.warn("Distant Horizons is loaded and its API refused this mod's plugin; far terrain keeps its own colors: {}",
                refused.toString());
        }
    }

    /**
     * Lets DH override the color and opacity of block states that opt in.
     */
    static final class OptInTheGhost extends DhApiBlockStateWrapperCreatedEvent 
    {

        @Override
        public void blockStateWrapperCreated(DhApiEventParam<DhApiBlockStateWrapperCreatedEvent.EventParam> event) 
        {
            // DH may pass an event without a value; such events are ignored.
            if (event == null || event.value == null) 
            {
                return;
            }

            var wrapper = event.value.getBlockStateWrapper();

            // optsIn gets the unwrapped Minecraft object, so it decides on the game's own block
            // state rather than DH's wrapper.
            if (wrapper == null || !DistantColors.optsIn(wrapper.getWrappedMcObject())) 
            {
                return;
            }

            // Without allowing the override, DH would not call ColorTheWear for this state; the
            // opacity is set in the same step.
            event.value.setAllowApiColorOverride(true);
            event.value.setOpacity(OPAQUE);
        }

    }

    /**
     * Hands each level DH loads to {@link DistantColors}.
     */
    static final class OptInEveryGhost extends DhApiLevelLoadEvent 
    {

        @Override
        public void onLevelLoad(DhApiEventParam<DhApiLevelLoadEvent.EventParam> event) 
        {
            if (event == null || event.value == null) 
            {
                return;
            }

            // The wrapper is passed on as given, including when it is null.
            DistantColors.levelLoaded(event.value.levelWrapper);
        }

    }

    /**
     * Replaces worn solid blocks with the ghost block while DH processes a
     * chunk, so their color can be overridden later.
     */
    static final class PutTheWearOn extends DhApiChunkProcessingEvent 
    {

        @Override
        public void blockOrBiomeChangedDuringChunkProcessing(
            DhApiEventParam<DhApiChunkProcessingEvent.EventParam> event) 
        {
            if (event == null || event.value == null) 
            {
                return;
            }

            // Reported before any filtering, so every processed block, including air and liquid,
            // tells DistantColors which chunk is in progress.
            DistantColors.processing(event.value.chunkX, event.value.chunkZ);

            EventParam at = event.value;
            var block = at.currentBlock;

            // Air and liquid are never swapped, so only solid surfaces can show the wear color.
            if (block == null || block.isAir() || block.isLiquid()) 
            {
                return;
            }

            // Null when there is no client world or the chunk belongs to another dimension; wear
            // is then not looked up.
            BlockGetter world = clientWorldFor(at.levelWrapper);

            if (world == null) 
            {
                return;
            }

            // Shifting left by 4 multiplies by 16 and keeps negatives correct: chunkX -2 with
            // relative x 5 gives -32 + 5 = -27.
            int x = (at.chunkX << 4) + at.relativeBlockPosX;
            int z = (at.chunkZ << 4) + at.relativeBlockPosZ;

            // wornAt is asked with world coordinates; the Y needs no conversion because DH already
            // gives it absolute.
            if (!DistantColors.wornAt(world, x, at.blockPosY, z)) 
            {
                return;
            }

            Object state = block.getWrappedMcObject();

            //Already a ghost: nothing to replace.
            if (state instanceof BlockState && ModBlocks.isGhost(((BlockState) state).getBlock())) 
            {
                return;
            }

            // Null when the ghost block or the wrapper factory is not ready; the block then keeps
            // its own look.
            var ghost = ghostFor(at.levelWrapper);

            if (ghost != null) 
            {
                // The override makes DH store the ghost state, which opts in and so is later
                // repainted by ColorTheWear.
                at.setBlockOverride(ghost);
            }
        }
    }

    /**
     * Paints opted-in blocks in their map color; -1 from
     * {@link DistantColors#colorAt} keeps DH's own color.
     */
    static final class ColorTheWear extends DhApiBlockColorOverrideEvent 
    {

        @Override
        public void onBlockColorOverridden(DhApiEventParam<DhApiBlockColorOverrideEvent.EventParam> event) 
        {
            if (event == null || event.value == null) 
            {
                return;
            }

            var square = event.value;
            var wrapper = square.getBlockStateWrapper();
            // A missing wrapper leaves state null, which fails the instanceof test below and
            // returns.
            Object state = wrapper == null ? null : wrapper.getWrappedMcObject();

            if (!(state instanceof BlockState)) 
            {
                return;
            }

            // clientWorldFor can yield null here, and that null is passed on to colorAt.
            int rgb = DistantColors.colorAt(
                clientWorldFor(square.getLevelWrapper()),
                (BlockState) state,
                square.getBlockPosX(),
                square.getBlockPosY(),
                square.getBlockPosZ());

            if (rgb == -1) 
            {
                return;
            }

            // The packed RGB is split into bytes while the existing alpha is kept: 0x8040C0 gives
            // red 128, green 64, blue 192.
            square.setColor(square.getAlpha(),
                (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
        }
    }

    /**
     * Tells {@link DistantColors} that DH has drawn a frame.
     */
    static final class CountTheFrames extends DhApiAfterRenderEvent 
    {

        @Override
        public void afterRender(DhApiEventParam<Void> event) 
        {
            // Runs once per frame that DH draws, with no event data used.
            DistantColors.drawn();
        }
    }

    /**
     * The client world, or null if there is none or the given level is of
     * another dimension.
     */
    private static BlockGetter clientWorldFor(IDhApiLevelWrapper level) 
    {
        // Null checks cover calls made before the game instance or its world exist.
        final var game = Minecraft.getInstance();
        final Level client = game == null ? null : game.level;

        if (client == null) 
        {
            return null;
        }

        Object wrapped = level == null ? null : level.getWrappedMcObject();

        // Only a wrapped Level of a different dimension is rejected; a null level or a non-Level
        // object still gets the client world.
        if (wrapped instanceof Level wrappedLevel
            && !wrappedLevel.dimension().equals(client.dimension())) 
        {
            return null;
        }

        return client;
    }

    /**
     * Builds the ghost wrapper once, against whichever level is passed first, and reuses it for
     * every later level. Concurrent first calls may each build one, and the last write stays in
     * the volatile field.
     */
    private static IDhApiBlockStateWrapper ghostFor(IDhApiLevelWrapper level) 
    {
        var wrapped = ghostWrapped;

        // When the block or factory is missing, nothing is cached, so later calls try again.
        if (wrapped != null || ModBlocks.ghost() == null
            || DhApi.Delayed.wrapperFactory == null) 
        {
            return wrapped;
        }

        wrapped = DhApi.Delayed.wrapperFactory.getBlockStateWrapper(
            new Object[] { ModBlocks.ghost().defaultBlockState() }, level);

        ghostWrapped = wrapped;

        return wrapped;
    }

    /**
     * The DH level wrapping this world, else the single-player level; null
     * if DH has no world loaded.
     */
    private static IDhApiLevelWrapper levelOf(Object world) 
    {
        // Null before DH has a world proxy or while no world is loaded.
        if (DhApi.Delayed.worldProxy == null || !DhApi.Delayed.worldProxy.worldLoaded()) 
        {
            return null;
        }

        for (var each : DhApi.Delayed.worldProxy.getAllLoadedLevelWrappers()) 
        {
            // Matched by identity, so only the very same world object counts.
            if (each != null && each.getWrappedMcObject() == world) 
            {
                return each;
            }
        }

        // Fallback when no wrapper matches; it may itself be null, which reread reports.
        return DhApi.Delayed.worldProxy.getSinglePlayerLevel();
    }

    @Override
    public String heldAt(int x, int y, int z) 
        {
            // Reads only the single-player level, whatever world the caller is in.
            var level = DhApi.Delayed.worldProxy == null
            ? null : DhApi.Delayed.worldProxy.getSinglePlayerLevel();
        
            if (level == null || DhApi.Delayed.terrainRepo == null) 
            {
                return "no single-player level loaded in Distant Horizons";
            }
        
            // A fresh soft cache is made for each lookup, so nothing carries over between calls.
            var found = DhApi.Delayed.terrainRepo.getSingleDataPointAtBlockPos(
            level, x, y, z, DhApi.Delayed.terrainRepo.createSoftCache());
        
            // A null result and an unsuccessful one get distinct messages.
            if (found == null || !found.success) 
            {
                return "no reading: " + (found == null ? "no answer" : found.message);
            }
        
            if (found.payload == null) 
            {
                return "nothing";
            }
        
            var point = found.payload;
        
            // Yields, for example, "<serial> (detail level 0, y 60 to 64)", with the bottom and
            // top Y of the data column.
            return (point.blockStateWrapper == null
                ? "no block" : point.blockStateWrapper.getSerialString())
                + " (detail level " + point.detailLevel
                + ", y " + point.bottomYBlockPos + " to " + point.topYBlockPos + ")";
    }

    @Override
    public String reread(Object world, Object chunk) 
    {
        if (DhApi.Delayed.terrainRepo == null) 
        {
            return "no terrain repository yet";
        }

        var level = levelOf(world);

        if (level == null) 
        {
            return "no level of this world loaded in Distant Horizons";
        }

        // The chunk and world are passed together in one object array, chunk first.
        var done = DhApi.Delayed.terrainRepo.overwriteChunkDataAsync(level, new Object[] { chunk, world });

        // Null means success; any other value is the message to show.
        return done == null || !done.success
            ? (done == null ? "no answer" : done.message) : null;
    }

    @Override
    public String wrap(Object state, Object level) 
    {
        if (DhApi.Delayed.wrapperFactory == null) 
        {
            return "no wrapper factory yet";
        }

        // level must already be a DH wrapper; a raw Minecraft level is refused with its string
        // form.
        if (!(level instanceof IDhApiLevelWrapper)) 
        {
            return "not a level of Distant Horizons': " + level;
        }

        // The wrapper is only checked for null and then discarded; the call checks that a state
        // can be wrapped.
        return DhApi.Delayed.wrapperFactory.getBlockStateWrapper(
            new Object[] { state }, (IDhApiLevelWrapper) level) == null
            ? "no wrapper made" : null;
    }

    @Override
    public String redraw() 
    {
        if (DhApi.Delayed.renderProxy == null) 
        {
            return "no render proxy yet";
        }

        // Clearing the cache makes DH rebuild its render data, so color changes show up.
        var done = DhApi.Delayed.renderProxy.clearRenderDataCache();

        return done == null || !done.success
            ? (done == null ? "no answer" : done.message) : null;
    }

    @Override
    public void pinForPhotograph(int chunks) 
    {
        //A positive distance pins DH's graphics settings; anything else clears them again.
        if (DhApi.Delayed.configs == null) 
        {
            return;
        }

        var graphics = DhApi.Delayed.configs.graphics();

        // Zero and negative values both take the clearing branch.
        if (chunks > 0) 
        {
            set(graphics.chunkRenderDistance(), chunks);
            set(graphics.fog().enableDhFog(), Boolean.FALSE);
            set(graphics.horizontalQuality(), EDhApiHorizontalQuality.EXTREME);
            set(graphics.maxHorizontalResolution(), EDhApiMaxHorizontalResolution.BLOCK);
        } 
        else 
        {
            // Clears exactly the four values the pinning branch sets, leaving other graphics
            // settings alone.
            graphics.chunkRenderDistance().clearValue();
            graphics.fog().enableDhFog().clearValue();
            graphics.horizontalQuality().clearValue();
            graphics.maxHorizontalResolution().clearValue();
        }
    }

    private static <T> void set(IDhApiConfigValue<T> value, T wanted) 
    {
        // CALLER is passed as the source of every change made here.
        value.setValue(wanted, CALLER);
    }
}
