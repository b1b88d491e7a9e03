package com.pelnolor.fabric;

import com.pelnolor.ModsPresent;
import com.pelnolor.Trmt;
import com.pelnolor.util.Machines;
import com.pelnolor.util.OreNames;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.FakePlayer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.SharedConstants;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;

/**
 * TRMT's Fabric entry point: binds the loader-specific hooks, as the NeoForge
 * constructor does.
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

		Trmt.LOG.info("{} on Fabric, Minecraft {}",
				"TRMT: Reimagined", SharedConstants.getCurrentVersion().name());
	}
}
