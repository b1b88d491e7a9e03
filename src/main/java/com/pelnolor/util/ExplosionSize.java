/*
 * Reads an explosion's radius, or -1 when there is no explosion.
 */
package com.pelnolor.util;

import net.minecraft.world.level.Explosion;

public final class ExplosionSize {
    private ExplosionSize() {}

    public static float of(Explosion explosion) {
        if (explosion == null) {
            return -1f;
        }
        return explosion.radius();
    }
}
