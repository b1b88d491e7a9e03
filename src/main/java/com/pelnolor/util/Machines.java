package com.pelnolor.util;

import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * One place that knows whether a machine may serve a player.
 *
 * <p>Each loader hands this class a check of its own, run every time a machine
 * asks; the default says no, so an unwired loader falls back to the safe side.
 */
public final class Machines {

	/** True when the player is someone the machines should serve. */
	private static volatile Predicate<Player> loaderSays = player -> false;

	private Machines() {
	}

	/** Point the check at the running loader; {@code null} restores the default that says no. */
	public static void use(Predicate<Player> test) {
		loaderSays = test == null ? p -> false : test;
	}

	/**
	 * May the machines serve this player.
	 *
	 * <p>A server player with a network connection is served on the loader's
	 * say-so; a check that throws counts as no. Everyone else is let through.
	 */
	public static boolean is(Player player) {
		// Only a server player with a connection reaches the loader's check; any other player is
		// let through.
		if (player instanceof ServerPlayer who && who.connection != null) {
			try {
				// The field is volatile, so a check swapped in by use is seen on the next call.
				return loaderSays.test(player);
			} catch (RuntimeException awkward) {
				return false;
			}
		}
		return true;
	}
}
