package com.pelnolor.surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The families of ground that wear. Staged families wear through stages in chains; leaves and
 * plants are trampled instead.
 *
 * <p>The order is a contract: ordinals travel on the wire and inside packed states, so a new
 * family may only ever be added at the end.
 */
public enum SurfaceFamily {
    GRASS(true),
    DIRT(true),
    SAND(true),
    GRAVEL(true),
    STONE(true),
    COBBLE(true),
    LEAVES(false),
    VEGETATION(false),
    NETHER(true),
    END(true),
    SNOW(true),
    ICE(true),
    FLESH(true),
    TAINT(true),
    SCULK(true),
    CLOUD(true);

    /** The staged families in declaration order, built once. */
    private static final List<SurfaceFamily> STAGED;

    static {
        List<SurfaceFamily> staged = new ArrayList<>();
        for (SurfaceFamily family : values()) {
            if (family.staged) {
                staged.add(family);
            }
        }
        STAGED = Collections.unmodifiableList(staged);
    }

    /** Whether the family wears through stages; false for leaves and plants. */
    public final boolean staged;

    /** The lower-case word, built once so key() never allocates. */
    private final String key;

    SurfaceFamily(boolean staged) {
        this.staged = staged;
        this.key = name().toLowerCase(Locale.ROOT);
    }

    /** The family's word in settings and data: "grass", "dirt" and so on. */
    public String key() {
        return key;
    }

    /** The family with this word; null for an unknown word, for "none" and for null. */
    public static SurfaceFamily byKey(String key) {
        if (key == null) {
            return null;
        }
        for (SurfaceFamily family : values()) {
            if (family.key.equals(key)) {
                return family;
            }
        }
        return null;
    }

    /** The staged families in declaration order; the list cannot be changed. */
    public static List<SurfaceFamily> staged() {
        return STAGED;
    }
}
