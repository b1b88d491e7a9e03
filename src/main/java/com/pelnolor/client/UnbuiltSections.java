package com.pelnolor.client;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.SectionPos;

/**
 * Keeps the Sodium sections that were asked to redraw before they were built,
 * and marks them dirty again once they have built.
 *
 * <p>
 * Each owed section keeps a count of how long it has waited, so a section
 * that never builds is given up on instead of being owed forever.
 */
public final class UnbuiltSections {
    /** How many settles a section may wait through before it is given up on. */
    static final int PATIENCE = 600;

    /** The Sodium world renderer class names to look for, in this order. */
    static final String[] RENDERERS = {"net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer",
            "me.jellysquid.mods.sodium.client.render.SodiumWorldRenderer"};

    private static final UnbuiltSections INSTANCE = new UnbuiltSections();

    /** Owed sections in the order they were asked for. */
    private final Map<Long, int[]> owed = new LinkedHashMap<>();

    UnbuiltSections() {
    }

    /** The shared instance. */
    public static UnbuiltSections get() {
        return INSTANCE;
    }

    /**
     * Keeps the sections in the block range that are not yet built, and starts
     * the wait over for any already kept.
     */
    void note(Renderer renderer, int x0, int y0, int z0, int x1, int y1, int z1) {
        if (renderer == null) {
            return;
        }
        // A shift by 4 turns block coordinates into section coordinates, by floor. Both ends are
        // inclusive, so blocks 15 to 16 cover sections 0 and 1. A range with x0 above x1 covers
        // nothing.
        for (int x = x0 >> 4; x <= x1 >> 4; x++) {
            for (int y = y0 >> 4; y <= y1 >> 4; y++) {
                for (int z = z0 >> 4; z <= z1 >> 4; z++) {
                    // Sections already built are not kept.
                    if (renderer.ready(x, y, z)) {
                        continue;
                    }
                    // The three section coordinates are packed into one key and unpacked again in
                    // settle.
                    long key = SectionPos.asLong(x, y, z);
                    int[] waited = owed.get(key);
                    if (waited == null) {
                        // An int array holds the count, so settle can bump it in place.
                        owed.put(key, new int[] { 0 });
                    } else {
                        // Asked for again, so its wait starts over.
                        waited[0] = 0;
                    }
                }
            }
        }
    }

    /**
     * Marks dirty the owed sections that have built since, and drops those
     * that have waited {@link #PATIENCE} settles.
     */
    void settle(Renderer renderer) {
        if (owed.isEmpty()) {
            return;
        }
        if (renderer == null) {
            // No renderer to ask, so nothing owed can be settled.
            owed.clear();
            return;
        }
        Iterator<Map.Entry<Long, int[]>> each = owed.entrySet().iterator();
        while (each.hasNext()) {
            Map.Entry<Long, int[]> entry = each.next();
            long key = entry.getKey();
            int x = SectionPos.x(key);
            int y = SectionPos.y(key);
            int z = SectionPos.z(key);
            // A built section is marked and dropped in one pass.
            if (renderer.ready(x, y, z)) {
                renderer.mark(x, y, z);
                // Removal goes through the iterator, which keeps the walk over the map valid.
                each.remove();
            } else if (++entry.getValue()[0] >= PATIENCE) {
                each.remove();
            }
        }
    }

    /** Forgets everything owed. */
    public void clear() {
        owed.clear();
    }

    /** How many sections are still owed. */
    int size() {
        return owed.size();
    }

    /** Notes a redraw of a block range against the current Sodium renderer. */
    static void noteRedraw(int changed0X, int changed0Y, int changed0Z, int changed1X, int changed1Y, int changed1Z) {
        INSTANCE.note(sodium(), changed0X, changed0Y, changed0Z, changed1X, changed1Y, changed1Z);
    }

    /** Settles the owed sections against the current Sodium renderer. */
    static void settleTick() {
        INSTANCE.settle(sodium());
    }

    /**
     * The current Sodium renderer, fetched afresh each call, or null when
     * Sodium is absent or has no renderer yet.
     */
    private static Renderer sodium() {
        // The methods are looked up only once.
        if (!looked) {
            // Set first, so a failed lookup is never tried again.
            looked = true;
            // The first name that resolves wins.
            for (String name : RENDERERS) {
                try {
                    Class<?> type = Class.forName(name);
                    instance = type.getMethod("instanceNullable");
                    ready = type.getMethod("isSectionReady", int.class, int.class, int.class);
                    // Stops only once both methods were found.
                    break;
                } catch (ReflectiveOperationException | LinkageError absent) {
                    // Both are cleared, so one method found without the other is not kept.
                    instance = null;
                    ready = null;
                }
            }
        }
        if (instance == null) {
            return null;
        }
        Object renderer;
        try {
            // A static method, so there is no receiver.
            renderer = instance.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException notYet) {
            return null;
        }
        if (renderer == null) {
            return null;
        }
        // A fresh wrapper each call, so a renderer that has been replaced is picked up.
        return new Renderer() {
            @Override
            public boolean ready(int sectionX, int sectionY, int sectionZ) {
                try {
                    // A null answer fails to unbox, throws inside this try, and so counts as ready
                    // too.
                    return (Boolean) ready.invoke(renderer, sectionX, sectionY, sectionZ);
                } catch (ReflectiveOperationException | RuntimeException unanswerable) {
                    // A section that cannot be asked about counts as ready, so it is not owed forever.
                    return true;
                }
            }

            @Override
            public void mark(int sectionX, int sectionY, int sectionZ) {
                Minecraft client = Minecraft.getInstance();
                // Without an extractor nothing is marked, yet settle still drops the section.
                if (client.levelExtractor != null) {
                    client.levelExtractor.setSectionDirty(sectionX, sectionY, sectionZ);
                }
            }
        };
    }

    private static boolean looked;

    private static Method instance;

    private static Method ready;

    /** What this keeper needs of a renderer. */
    interface Renderer {
        /** Whether the section is built. */
        boolean ready(int sectionX, int sectionY, int sectionZ);

        /** Marks the section to be drawn again. */
        void mark(int sectionX, int sectionY, int sectionZ);
    }
}
