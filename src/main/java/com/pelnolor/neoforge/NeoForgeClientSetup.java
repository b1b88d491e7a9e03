/*
 * Subscribes, on the physical client only, to NeoForge's setup and registration events, wiring the
 * golem's screen, renderer and body layer, the ghost blocks' particle hooks and tint, and the
 * tampers' grade property. Work that touches game state is deferred from the setup event onto the
 * game's thread.
 */
package com.pelnolor.neoforge;

import com.pelnolor.Trmt;
import com.pelnolor.block.BlockGhost;
import com.pelnolor.block.ModBlocks;
import com.pelnolor.client.GhostTint;
import com.pelnolor.client.PackData;
import com.pelnolor.client.gui.GuiGolem;
import com.pelnolor.client.model.TamperModels;
import com.pelnolor.client.render.ModelGolemOfWays;
import com.pelnolor.client.render.RenderGolemOfWays;
import com.pelnolor.entity.GolemMenu;
import com.pelnolor.entity.ModEntities;
import com.pelnolor.neoforge.dh.DhPlugin;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterRangeSelectItemModelPropertyEvent;
import net.neoforged.neoforge.client.extensions.common.IClientBlockExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * The client-only registrations on NeoForge.
 */
@EventBusSubscriber(modid = "pelnolor", value = Dist.CLIENT)
public final class NeoForgeClientSetup
{
    private NeoForgeClientSetup() { }

    @SubscribeEvent
    public static void client(FMLClientSetupEvent event)
    {
        // FMLClientSetupEvent can be fired off the main thread, so the work is queued to run on
        // the game's thread rather than done here.
        event.enqueueWork(NeoForgeClientSetup::onTheGamesThread);
    }

    /** Run on the game's thread: starts the pack data and, when Distant Horizons is loaded, its plugin. */
    private static void onTheGamesThread()
    {
        PackData.start();
        // The plugin class is reached only when the mod is present, so its Distant Horizons
        // references are not resolved otherwise.
        if (ModList.get().isLoaded("distanthorizons")) DhPlugin.register();
    }

    @SubscribeEvent
    public static void screens(RegisterMenuScreensEvent event)
    {
        // Binds the golem's menu type to its screen, so opening that menu on the client shows
        // GuiGolem.
        event.register(GolemMenu.type(), GuiGolem::new);
        Trmt.LOG.info("Registered the golem's screen with NeoForge");
    }

    /**
     * The ghost blocks' hit and destroy particles, handed to the ghost block itself.
     */
    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event)
    {
        // One extension object serves every ghost block; each method hands off only when the
        // state's block really is a BlockGhost and otherwise reports false, leaving the default
        // particles.
        event.registerBlock(new IClientBlockExtensions()
        {
            @Override
            public boolean addHitEffects(BlockState state, Level level, BlockPos pos, Direction side, ParticleEngine engine)
            {
                return state.getBlock() instanceof BlockGhost && ((BlockGhost) state.getBlock()).addHitEffects(state, level, pos, engine);
            }

            @Override
            public boolean addDestroyEffects(BlockState state, Level level, BlockPos pos, ParticleEngine engine)
            {
                return state.getBlock() instanceof BlockGhost && ((BlockGhost) state.getBlock()).addDestroyEffects(state, level, pos, engine);
            }
        }, ModBlocks.ghosts());
    }

    /** The ghost blocks' tint. */
    @SubscribeEvent
    public static void colors(RegisterColorHandlersEvent.BlockTintSources event)
    {
        // Registered for each block ModBlocks.ghosts() returns, with GhostTint supplying the
        // colour.
        event.register(GhostTint.handler(), ModBlocks.ghosts());
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event)
    {
        // Attaches the golem's renderer to its entity type; RenderGolemOfWays is built from the
        // renderer context when needed.
        event.registerEntityRenderer(ModEntities.golemType(), RenderGolemOfWays::new);
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event)
    {
        // The body layer must be registered under ModelGolemOfWays.LAYER for the model to be baked
        // from createBodyLayer.
        event.registerLayerDefinition(ModelGolemOfWays.LAYER, ModelGolemOfWays::createBodyLayer);
    }

    /** The tampers' grade property, used by their item models. */
    @SubscribeEvent
    public static void grades(RegisterRangeSelectItemModelPropertyEvent event)
    {
        // Ties the property id TamperModels.GRADE to the codec that reads it from item model
        // files.
        event.register(TamperModels.GRADE, TamperModels.Grade.MAP_CODEC);
        Trmt.LOG.info("Registered the tampers' grade property with NeoForge");
    }
}
