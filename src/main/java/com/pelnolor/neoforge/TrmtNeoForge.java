package com.pelnolor.neoforge;

import com.pelnolor.ModsPresent;
import com.pelnolor.Trmt;
import com.pelnolor.apiload.ApiLoad;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.dataload.DataFiles;
import com.pelnolor.dataload.DataLoad;
import com.pelnolor.server.ServerEvents;
import com.pelnolor.server.UpdateNotice;
import com.pelnolor.surface.Plants;
import com.pelnolor.util.Machines;
import com.pelnolor.util.OreNames;

import java.io.File;

import net.minecraft.SharedConstants;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.internal.CommonModLoader;
import net.neoforged.neoforge.registries.callback.BakeCallback;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * TRMT's NeoForge entry point: binds the loader-specific hooks, opens the
 * channel and hangs the loading phases on the mod bus.
 */
@Mod("pelnolor")
public final class TrmtNeoForge {

  public TrmtNeoForge(IEventBus modBus, ModContainer container) {
    // which other mods are loaded
    ModsPresent.use(modId -> ModList.get().isLoaded(modId));
    // the mod's own version, as the loader reports it
    Trmt.useVersion(container.getModInfo().getVersion().toString());
    // The second argument is true only outside a production environment.
    UpdateNotice.edition("26.3-neoforge", !FMLEnvironment.isProduction(), new String[0][]);
    // the version of any installed mod, looked up by id
    UpdateNotice.modVersions(id -> ModList.get().getModContainerById(id)
            .map(mod -> mod.getModInfo().getVersion().toString()).orElse(null));
    // the currently running server, or null when none is running
    Trmt.useHost(() -> {
      MinecraftServer candidate = ServerLifecycleHooks.getCurrentServer();
      // A server that exists but is no longer running is reported as none, the same as no server.
      return candidate != null && candidate.isRunning() ? candidate : null;
    });
    // ore names resolve to item tags in the common "c" namespace
    OreNames.use(name -> ItemTags.create(name));
    // Ore names are looked up in the "c" namespace, so a name like "x" becomes the tag c:x.
    OreNames.namespace("c");
    // fake players count as machines
    Machines.use(player -> player instanceof FakePlayer);
    // the block kinds treated as plants
    Plants.use(state -> state.getBlock() instanceof VegetationBlock
        || state.getBlock() instanceof CactusBlock
        || state.getBlock() instanceof SugarCaneBlock
        || state.getBlock() instanceof BambooStalkBlock);
    // the config, read from the standard config directory
    TrmtConfig.load(new File(FMLPaths.CONFIGDIR.get().toFile(), "pelnolor.cfg"));
    // The channel is opened here, during construction, while the mod bus still accepts
    // registrations.
    NeoForgeChannel.open(modBus);
    NeoForgeFluids.use();
    // TrmtNeoForgeClient is loaded only on the client dist, so a dedicated server never touches
    // its client classes.
    if (FMLEnvironment.getDist().isClient()) {
      TrmtNeoForgeClient.construct(container);
    }
    // block ids may change whenever the block registry is baked again after loading
    BuiltInRegistries.BLOCK.addCallback(BakeCallback.class, (BakeCallback<Block>) moved -> {
      // Bakes that happen during initial loading are ignored; only a bake after loading reports
      // ids as moved.
      if (CommonModLoader.areRegistriesLoaded()) {
        ServerEvents.idsMoved();
      }
    });
    // The data loaders get their mod file and pack sources before common setup reads them.
    DataLoad.useMods(NeoForgeData::modFiles);
    DataFiles.useModPacks(NeoForgeData::modPack);
    // enqueueWork runs after the parallel setup phase. Within it, the order is fixed: data is
    // read, then the API starts, then registration is reported.
    modBus.addListener((FMLCommonSetupEvent setup) -> setup.enqueueWork(() -> {
      DataLoad.read();
      ApiLoad.start();
      DataLoad.registered();
    }));
    // The One Probe support is requested only when that mod is present
    modBus.addListener((InterModEnqueueEvent enqueue) -> {
      // Without this check, the IMC message would be sent to a mod that is not there.
      if (ModList.get().isLoaded("theoneprobe")) {
        OneProbeTooltip.request();
      }
    });
    Trmt.LOG.info("{} on NeoForge, Minecraft {}",
        "TRMT: Reimagined", SharedConstants.getCurrentVersion().name());
  }

  /**
   * The server lifecycle hooks on the game bus: starting, started and stopped.
   */
  @EventBusSubscriber(modid = "pelnolor")
  public static final class Lifecycle {

    /**
     * This class holds only static event handlers.
     */
    private Lifecycle() {}

    @SubscribeEvent
    public static void aboutToStart(ServerAboutToStartEvent event) {
      ServerEvents.serverStarting(event.getServer());
    }

    @SubscribeEvent
    public static void started(ServerStartedEvent event) {
      ServerEvents.serverStarted(event.getServer());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
      ServerEvents.serverStopped();
    }
  }
}
