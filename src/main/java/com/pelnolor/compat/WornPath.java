package com.pelnolor.compat;

import com.pelnolor.ModsPresent;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Worn Path also wears grass where players walk. Nothing is switched off when both are installed;
 * the operator is told once in the log when the server starts and once in game when an operator
 * or the host joins.
 */
public final class WornPath {

	public static final String MOD_ID = "worn_path";

	public static final String LINE = "Worn Path is installed too. Both mods wear grass where players walk: "
		+ "Worn Path turns it into dirt path, packed mud and mud bricks, and this mod wears it down in stages. "
		+ "Nothing has been switched off; to leave grass to Worn Path, set families.grass.enabled to false in "
		+ "this mod's settings.";

	private static final AtomicBoolean logged = new AtomicBoolean();
	private static final AtomicBoolean told = new AtomicBoolean();

	private WornPath() {}

	public static boolean installed() {
		return ModsPresent.has(MOD_ID);
	}

	public static boolean serverStarting(Consumer<String> log) {
		// Runs before the once-only check, so every server start allows one more in-game notice,
		// while the log line is written at most once per process.
		told.set(false);
		if (!installed() || !logged.compareAndSet(false, true)) {
			return false;
		}
		log.accept(LINE);
		return true;
	}

	public static boolean tellAtJoin(boolean operatorOrHost, Predicate<String> say) {
		if (!operatorOrHost || told.get() || !installed()) {
			return false;
		}
		if (!say.test(LINE)) {
			return false;
		}
		// Set only after the message was accepted, so a failed send leaves the next operator or
		// host join to try again.
		told.set(true);
		return true;
	}

	static void forget() {
		logged.set(false);
		told.set(false);
	}
}
