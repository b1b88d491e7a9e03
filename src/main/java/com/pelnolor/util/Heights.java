package com.pelnolor.util;

import net.minecraft.world.level.BlockGetter;

/**
 * How far up and down a level can hold anything at all.
 *
 * <p>Anything that should work on levels with a changed height range has to ask
 * the level which heights it actually has rather than assume the vanilla pair.
 */
public final class Heights {

	private Heights() {
	}

	/** The lowest height of the level, or {@code 0} without a level. */
	public static int bottom(BlockGetter level) {
		return level == null ? 0 : level.getMinY();
	}

	/** The highest height of the level, or {@code 255} without a level. */
	public static int top(BlockGetter level) {
		return level == null ? 255 : level.getMaxY();
	}

	/** True when {@code y} lies within the level's heights, both ends included. */
	public static boolean holds(BlockGetter level, int y) {
		// Both bounds are read on every call; without a level this checks 0 to 255, so y = 255 is
		// held and y = 256 is not.
		return y >= bottom(level) && y <= top(level);
	}
}
