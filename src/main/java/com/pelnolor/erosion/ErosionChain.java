package com.pelnolor.erosion;

import com.pelnolor.config.ConfigFile;
import com.pelnolor.config.FamilySettings;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.original.FaithfulChains;
import com.pelnolor.surface.SurfaceFamily;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The chains worn ground walks, one per base family: each index a packed state (family, stage,
 * sink) the square shows on its way down.
 *
 * <p>A chain runs through the base's stages, then through the stages of each family the base
 * wears through to, and then sinks: the last family's layers, each deeper than the one before, down
 * to its deepest sink. Faithful Mode hands grass, dirt and sand the original's chains instead.
 */
public final class ErosionChain {

    /** The most indices of a chain that wear may reach. */
    static final int LONGEST = 15;

    /** The chain of no family: empty. */
    private static final Chain NONE = new Chain(null, new short[0], 0);

    /** The player's own chains, kept while Faithful Mode writes over the settings; null when none. */
    private static volatile Map<SurfaceFamily, Chain> own;

    private ErosionChain() {
    }

    /** One base family's chain. */
    public static final class Chain {

        /** The family the chain starts from; null for the chain of no family. */
        public final SurfaceFamily base;
        private final short[] states;
        private final int capped;

        Chain(SurfaceFamily base, short[] states, int capped) {
            this.base = base;
            this.states = states;
            this.capped = capped;
        }

        public int length() {
            return states.length;
        }

        /**
         * How many indices wear may reach: the whole chain, but never past {@link #LONGEST}, and
         * not past the last flat index while {@code general.physicalDecay} is off.
         */
        public int cappedLength() {
            return capped;
        }

        /** The index showing a family at a stage and sink; -1 when the chain has none. */
        public int indexOf(SurfaceFamily family, int stage, int sink) {
            // Outside what a state holds nothing can match; pack would hold it at the most instead.
            if (family == null || stage < 0 || stage > ErosionState.MOST_LAYER || sink < 0
                    || sink > ErosionState.MOST_SINK) {
                return -1;
            }
            short wanted = ErosionState.pack(family, stage, sink);
            for (int i = 0; i < states.length; i++) {
                if (states[i] == wanted) {
                    return i;
                }
            }
            return -1;
        }

        /** The packed state at an index; 0 off the chain. */
        short at(int index) {
            return index < 0 || index >= states.length ? 0 : states[index];
        }
    }

    /** The chain of a base family; an empty chain for null and for families without stages. */
    public static Chain of(SurfaceFamily base) {
        if (base == null) {
            return NONE;
        }
        Map<SurfaceFamily, Chain> kept = own;
        // While Faithful Mode runs, the families it does not run keep the chains their own
        // settings gave, even where those settings name a family the mode writes over.
        if (kept != null && FaithfulChains.on() && !FaithfulChains.wears(base) && kept.containsKey(base)) {
            return kept.get(base);
        }
        return build(base);
    }

    /**
     * The chain of a base that wears through to the families the data names for a block, in place
     * of those its settings name; Faithful Mode's chains stay its own.
     */
    public static Chain of(SurfaceFamily base, SurfaceFamily[] wearsThroughTo) {
        if (base == null || wearsThroughTo == null || FaithfulChains.wears(base)) {
            return of(base);
        }
        return fromSettings(base, Arrays.stream(wearsThroughTo).map(SurfaceFamily::key).toArray(String[]::new));
    }

    public static int length(SurfaceFamily base) {
        return of(base).length();
    }

    /** A copy of the packed states of a base's chain, one per index. */
    public static short[] forBase(SurfaceFamily base) {
        return of(base).states.clone();
    }

    /** The family shown at an index of a base's chain; null off the chain. */
    public static SurfaceFamily familyAt(SurfaceFamily base, int index) {
        short state = of(base).at(index);
        return state == 0 ? null : ErosionState.familyOf(state);
    }

    /** The stage shown at an index of a base's chain; -1 off the chain. */
    public static int stageAt(SurfaceFamily base, int index) {
        short state = of(base).at(index);
        return state == 0 ? -1 : ErosionState.layerOf(state);
    }

    /** The sink at an index of a base's chain; 0 off the chain. */
    public static int sinkAt(SurfaceFamily base, int index) {
        return ErosionState.sinkOf(of(base).at(index));
    }

    public static int indexOf(SurfaceFamily base, SurfaceFamily family, int stage, int sink) {
        return of(base).indexOf(family, stage, sink);
    }

    /** The last index of a base's chain that does not sink; -1 when there is none. */
    public static int lastFlatIndex(SurfaceFamily base) {
        return lastFlat(of(base).states);
    }

    /**
     * Keeps the chains the player's own settings give now, before Faithful Mode writes its numbers
     * over them; they stand for the families the mode does not run while it is on.
     */
    public static void keepOwn() {
        Map<SurfaceFamily, Chain> kept = new EnumMap<>(SurfaceFamily.class);
        for (SurfaceFamily family : SurfaceFamily.values()) {
            kept.put(family, fromSettings(family));
        }
        own = kept;
    }

    private static Chain build(SurfaceFamily base) {
        if (FaithfulChains.wears(base)) {
            return capped(base, FaithfulChains.chain(base));
        }
        return fromSettings(base);
    }

    /** A base's chain as the live family settings give it. */
    private static Chain fromSettings(SurfaceFamily base) {
        return fromSettings(base, null);
    }

    /** As above, wearing through to the given family keys instead when they are not null. */
    private static Chain fromSettings(SurfaceFamily base, String[] wearsThroughTo) {
        if (!base.staged) {
            return new Chain(base, new short[0], 0);
        }
        List<SurfaceFamily> families = new ArrayList<>();
        families.add(base);
        FamilySettings settings = TrmtConfig.family(base);
        // Grass has its own switch for wearing through; every other family shares one.
        String through = base == SurfaceFamily.GRASS ? "grassWearsThroughToDirt" : "wearThroughToOtherSurfaces";
        String[] named = wearsThroughTo != null ? wearsThroughTo : settings == null ? null : settings.wearsThroughTo;
        if (named != null && !"false".equalsIgnoreCase(general(through))) {
            for (String key : named) {
                SurfaceFamily next = SurfaceFamily.byKey(key == null ? null : key.trim());
                // Unknown words, "none", unstaged families and repeats add nothing.
                if (next != null && next.staged && !families.contains(next)) {
                    families.add(next);
                }
            }
        }
        List<Short> states = new ArrayList<>();
        for (SurfaceFamily family : families) {
            FamilySettings its = TrmtConfig.family(family);
            int stages = its == null ? 0 : Math.min(ErosionState.MOST_LAYER + 1, its.stages);
            for (int stage = 0; stage < stages; stage++) {
                states.add(ErosionState.pack(family, stage, 0));
            }
        }
        // The last family sinks: its layers share its deepest sink out between them, deepest last.
        // For example, 4 pixels in 2 layers sink 2 and then 4.
        SurfaceFamily last = families.get(families.size() - 1);
        FamilySettings sinking = TrmtConfig.family(last);
        if (sinking != null && sinking.maxSinkPixels > 0 && sinking.layersPerDepth > 0) {
            int deepest = Math.min(ErosionState.MOST_SINK, sinking.maxSinkPixels);
            int layers = Math.min(ErosionState.MOST_LAYER + 1, sinking.layersPerDepth);
            for (int layer = 0; layer < layers; layer++) {
                int sink = Math.max(1, Math.round((layer + 1) * deepest / (float) layers));
                states.add(ErosionState.pack(last, layer, sink));
            }
        }
        short[] out = new short[states.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = states.get(i);
        }
        return capped(base, out);
    }

    private static Chain capped(SurfaceFamily base, short[] states) {
        if (states == null) {
            return new Chain(base, new short[0], 0);
        }
        int capped = Math.min(states.length, LONGEST);
        // With physical decay off nothing sinks, so wear stops at the last flat index.
        if ("off".equals(general("physicalDecay"))) {
            capped = Math.min(capped, lastFlat(states) + 1);
        }
        return new Chain(base, states, capped);
    }

    private static int lastFlat(short[] states) {
        for (int i = states.length - 1; i >= 0; i--) {
            if (ErosionState.sinkOf(states[i]) == 0) {
                return i;
            }
        }
        return -1;
    }

    /** A setting of the {@code general} heading as trimmed text; null before the config is read. */
    static String general(String key) {
        ConfigFile raw = TrmtConfig.raw();
        ConfigFile.Category general = raw == null ? null : raw.getCategory("general");
        ConfigFile.Setting setting = general == null ? null : general.get(key);
        return setting == null ? null : setting.getString().trim();
    }
}
