package com.pelnolor.fabric;

import com.pelnolor.command.CommandTrmt;
import com.pelnolor.erosion.ErosionStore;
import com.pelnolor.item.TamperEvents;
import com.pelnolor.server.ServerEvents;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;

/**
 * Passes Fabric API's events on to the mod's server, erosion and tamper
 * events.
 */
public final class FabricEvents {
	/**
	 * Sends a left click on a block to the server; used on the client when set.
	 */
	public static volatile BiConsumer<BlockPos, Direction> sendClickToServer;

	private FabricEvents() {}

	public static void open() {
		CommandRegistrationCallback.EVENT.register((dispatcher, context, selection)->CommandTrmt.register(dispatcher));

		ServerTickEvents.END_SERVER_TICK.register(server->ServerEvents.serverTicked());
		ServerLevelEvents.LOAD.register((server, level)->ServerEvents.levelLoaded(level));
		// The generated flag is ignored, so newly generated and previously saved chunks are
		// handled alike.
		ServerChunkEvents.CHUNK_LOAD.register((level, chunk, generated)->ErosionStore.get()
				.chunkLoaded(level, chunk));

		// Only the chunk's coordinates are passed on when it unloads.
		ServerChunkEvents.CHUNK_UNLOAD.register((level, chunk)->ErosionStore.get().chunkUnloaded(
				level, chunk.getPos().x(), chunk.getPos().z()));

		ServerPlayConnectionEvents.JOIN.register((handler, sender, server)->ServerEvents
				.playerJoined(handler.player));
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server)->ServerEvents.playerLeft(handler.player));

		PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, entity)->ServerEvents
				.blockBroken(level, pos, state));

		// Runs on both sides. A click without the tamper gets PASS and is left to normal handling,
		// while SUCCESS ends handling once the tamper has acted.
		AttackBlockCallback.EVENT.register((player, level, hand, pos, face)-> {
			ItemStack held = player.getItemInHand(hand);

			if (!TamperEvents.holdsTamper(held)) {
				return InteractionResult.PASS;
			}
			TamperEvents.get().leftClicked(level, player, pos.getX(), pos.getY(), pos.getZ(), held);

			// The volatile field is read once, so the null check and the call see the same value.
			BiConsumer<BlockPos, Direction> send = sendClickToServer;

			if (level.isClientSide() && send != null) {
				// On the client the click is also passed on to the server.
				send.accept(pos, face);
			}
			return InteractionResult.SUCCESS;
		});

		// A player holding the tamper in the main hand does not break blocks.
		PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, entity)->!TamperEvents
				.holdsTamper(player.getMainHandItem()));
	}

	/** Called when a player starts watching a chunk. */
	public static void chunkWatched(ServerPlayer player, int chunkX, int chunkZ) {
		ServerEvents.chunkWatched(player, chunkX, chunkZ);
	}
}
