package com.pelnolor.fabric;

import com.pelnolor.ModsPresent;
import com.pelnolor.Trmt;
import com.pelnolor.apiload.ApiLoad;
import com.pelnolor.block.ModBlocks;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.dataload.DataLoad;
import com.pelnolor.entity.GolemMenu;
import com.pelnolor.entity.ModEntities;
import com.pelnolor.fabric.mixin.BucketItemAccessor;
import com.pelnolor.item.ModItems;
import com.pelnolor.network.Message;
import com.pelnolor.network.Packets;
import com.pelnolor.network.Payload;
import com.pelnolor.network.TrmtNetwork;
import com.pelnolor.server.ReinforceCost;
import com.pelnolor.server.ServerEvents;
import com.pelnolor.server.UpdateNotice;
import com.pelnolor.surface.Plants;
import com.pelnolor.util.Machines;
import com.pelnolor.util.OreNames;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.FakePlayer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.SharedConstants;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.VegetationBlock;

/**
 * TRMT's Fabric entry point: binds the loader-specific hooks, registers the
 * mod's blocks, items, golem and menu, opens the channel and hangs the server's
 * events, as the NeoForge constructor does.
 */
public final class TrmtFabric implements ModInitializer {
	/** The server between its start and its stop; null otherwise. */
	private static volatile MinecraftServer server;

	@Override
	public void onInitialize() {
		FabricLoader loader = FabricLoader.getInstance();

		// which other mods are loaded
		ModsPresent.use(loader::isModLoaded);
		// the mod's own version, as the loader reports it
		Trmt.useVersion(loader.getModContainer("pelnolor")
				.map(mod -> mod.getMetadata().getVersion().getFriendlyString()).orElse(null));
		// The second argument is true only outside a production environment.
		UpdateNotice.edition("26.3-fabric", loader.isDevelopmentEnvironment(), new String[0][]);
		// the version of any installed mod, looked up by id
		UpdateNotice.modVersions(id -> loader.getModContainer(id)
				.map(mod -> mod.getMetadata().getVersion().getFriendlyString()).orElse(null));
		// the currently running server, or null when none is running
		ServerLifecycleEvents.SERVER_STARTING.register(starting -> server = starting);
		ServerLifecycleEvents.SERVER_STOPPED.register(stopped -> server = null);
		Trmt.useHost(() -> {
			MinecraftServer candidate = server;
			// A server that exists but is no longer running is reported as none, the same as no server.
			return candidate != null && candidate.isRunning() ? candidate : null;
		});
		// ore names resolve to item tags in the common "c" namespace
		OreNames.use(id -> TagKey.create(Registries.ITEM, id));
		OreNames.namespace("c");
		// fake players count as machines
		Machines.use(player -> player instanceof FakePlayer);
		// the block kinds treated as plants
		Plants.use(state -> state.getBlock() instanceof VegetationBlock
				|| state.getBlock() instanceof CactusBlock
				|| state.getBlock() instanceof SugarCaneBlock
				|| state.getBlock() instanceof BambooStalkBlock);
		// the config, read from the standard config directory
		TrmtConfig.load(new File(loader.getConfigDir().toFile(), "pelnolor.cfg"));

		ModBlocks.register((id, block) -> Registry.register(BuiltInRegistries.BLOCK, id, block));
		ModItems.register((id, item) -> Registry.register(BuiltInRegistries.ITEM, id, item));
		ModEntities.register((id, type) -> Registry.register(BuiltInRegistries.ENTITY_TYPE, id, type));
		GolemMenu.register((id, menu) -> Registry.register(BuiltInRegistries.MENU, id, menu));
		FabricAdvancementSettings.register();

		// which fluid a bucket holds, read through the accessor mixin
		ReinforceCost.useBuckets(item -> item instanceof BucketItem
				? ((BucketItemAccessor) item).trmt$content() : null);

		openChannel();
		FabricData.open();
		FabricEvents.open();

		ServerLifecycleEvents.SERVER_STARTING.register(starting -> {
			// Every mod has registered its blocks by now. Within this, the order is fixed: data is
			// read, then the API starts, then registration is reported; each happens once.
			DataLoad.readIfUnread();
			ApiLoad.start();
			DataLoad.registered();
			ServerEvents.serverStarting(starting);
		});
		ServerLifecycleEvents.SERVER_STARTED.register(ServerEvents::serverStarted);
		ServerLifecycleEvents.SERVER_STOPPED.register(stopped -> ServerEvents.serverStopped());

		Trmt.LOG.info("{} on Fabric, Minecraft {}",
				"TRMT: Reimagined", SharedConstants.getCurrentVersion().name());
	}

	/** The channel's common half: a payload type per message, the server's receivers, and the sends. */
	private static void openChannel() {
		Map<Class<?>, Packets.Entry<?>> byType = new HashMap<>();
		for (Packets.Entry<?> entry : Packets.all()) {
			CustomPacketPayload.Type<Payload> type = Payload.typeOf(entry);
			byType.put(entry.type, entry);
			if (entry.to == Packets.To.SERVER) {
				PayloadTypeRegistry.playC2S().register(type, Payload.codec(type));
				ServerPlayNetworking.registerGlobalReceiver(type,
						(payload, context) -> entry.accept(payload.buffer(), context.player()));
			} else {
				PayloadTypeRegistry.playS2C().register(type, Payload.codec(type));
			}
		}
		TrmtNetwork.use(new TrmtNetwork.Channel() {
			@Override
			public void sendTo(Message message, ServerPlayer player) {
				Packets.Entry<?> entry = byType.get(message.getClass());
				// A player whose client lacks the channel is skipped.
				if (entry != null && ServerPlayNetworking.canSend(player, Payload.typeOf(entry))) {
					ServerPlayNetworking.send(player, Payload.of(entry, message));
				}
			}

			@Override
			public void sendToServer(Message message) {
				Packets.Entry<?> entry = byType.get(message.getClass());
				// Client classes are reached only from here, so a dedicated server never loads them.
				if (entry != null) {
					FabricClientChannel.send(Payload.of(entry, message));
				}
			}
		});
	}
}
