/*
 * Turns a height difference into a whole number of rows and wraps an icon so that one coordinate
 * lookup is offset by those rows; wrapped icons are cached per origin, side and row count until
 * clear() empties the cache.
 */
package com.pelnolor.client.texture;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.IIcon;

@SideOnly(Side.CLIENT)
public final class SideShift {

    private static final ConcurrentHashMap<Integer, Shifted> CACHE = new ConcurrentHashMap<>();

    private SideShift() {}

    /**
     * Both tops must lie in (0, 1], else 0; the gap is scaled by 16, rounded and clamped to 0..15,
     * so origin 1.0 and ghost 0.75 give 4, and ghost 0.01 gives round(15.84) = 16, held at 15.
     */
    public static int rows(double originTop, double ghostTop) {
        if (originTop <= 0 || originTop > 1) return 0;
        if (ghostTop <= 0 || ghostTop > 1) return 0;
        long shift = Math.round(16 * (originTop - ghostTop));
        if (shift <= 0) return 0;
        return (int) Math.min(shift, 15);
    }

    public static IIcon wrap(int packedOrigin, int side, int rows, IIcon delegate) {
        if (rows <= 0 || delegate == null) return delegate;
        // Keys stay distinct only while side is 0..5 and rows is 0..15, the range rows() produces.
        Integer key = (packedOrigin * 6 + side) * 16 + rows;
        Shifted cached = CACHE.get(key);
        // A cached wrapper is reused only for the same delegate instance; otherwise a new one
        // replaces it.
        if (cached != null && cached.delegate == delegate) return cached;
        Shifted made = new Shifted(delegate, rows);
        CACHE.put(key, made);
        return made;
    }

    public static void clear() {
        CACHE.clear();
    }

    private static final class Shifted implements IIcon {

        private final IIcon delegate;
        private final int rows;

        Shifted(IIcon delegate, int rows) {
            this.delegate = delegate;
            this.rows = rows;
        }

        @Override
        public int func_94211_a() {
            return delegate.func_94211_a();
        }

        @Override
        public int func_94216_b() {
            return delegate.func_94216_b();
        }

        @Override
        public float func_94209_e() {
            return delegate.func_94209_e();
        }

        @Override
        public float func_94212_f() {
            return delegate.func_94212_f();
        }

        @Override
        public float func_94214_a(double u) {
            return delegate.func_94214_a(u);
        }

        @Override
        public float func_94206_g() {
            return delegate.func_94206_g();
        }

        @Override
        public float func_94210_h() {
            return delegate.func_94210_h();
        }

        /**
         * The only method not forwarded unchanged: with rows 4, an argument of 12 reaches the
         * delegate as 8.
         */
        @Override
        public float func_94207_b(double v) {
            return delegate.func_94207_b(v - rows);
        }

        @Override
        public String func_94215_i() {
            return delegate.func_94215_i();
        }
    }
}
