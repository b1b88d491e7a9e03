package com.pelnolor.neoforge;

import com.pelnolor.block.ModBlocks;
import com.pelnolor.client.render.SettledModel;
import com.pelnolor.client.texture.WearPackSource;

import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/**
 * The client's models and packs on NeoForge: the ghost blocks draw through {@link GhostModelNeoForge}, blocks that
 * stand on the ground through {@link SettledModelNeoForge}, and the generated wear pictures join the client's packs.
 */
@EventBusSubscriber(modid = "pelnolor", value = Dist.CLIENT)
public final class NeoForgeClientModels
{
    private NeoForgeClientModels() { }

    /** Wraps each baked ghost model, so a worn square draws its wear, and each model that sinks with the ground. */
    @SubscribeEvent
    public static void models(ModelEvent.ModifyBakingResult event)
    {
        for (Map.Entry<BlockState, BlockStateModel> each : event.getBakingResult().blockStateModels().entrySet())
        {
            if (each.getValue() != null && ModBlocks.isGhost(each.getKey().getBlock()))
            {
                each.setValue(new GhostModelNeoForge(each.getValue()));
            }
            else if (each.getValue() != null && SettledModel.wraps(each.getKey()))
            {
                each.setValue(new SettledModelNeoForge(each.getValue()));
            }
        }
    }

    @SubscribeEvent
    public static void packs(AddPackFindersEvent event)
    {
        if (event.getPackType() == PackType.CLIENT_RESOURCES)
        {
            event.addRepositorySource(new WearPackSource());
        }
    }
}
