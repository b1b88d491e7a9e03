package com.pelnolor.client.texture;

import com.pelnolor.Trmt;
import com.pelnolor.dataload.BlockLooks;
import com.pelnolor.surface.SurfaceFamily;
import com.pelnolor.surface.SurfaceRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Gives the states of a block that wear different pictures a place number of their own, with place 0 being the
 * block's default state.
 */
public final class StateSets {

    /** The most different wear pictures a block's states may have, the default state's included. */
    static final int PLACES = 16;

    private StateSets() {
    }

    /* One state that stands for a place of a block. */
    static final class Variant {
        final Block block;
        final int meta;
        final BlockState sample;
        final SurfaceFamily family;

        Variant(Block block, int meta, BlockState sample, SurfaceFamily family) {
            this.block = block;
            this.meta = meta;
            this.sample = sample;
            this.family = family;
        }
    }

    private static final class Survey {
        static final Survey NONE = new Survey(Collections.emptyMap(), Collections.emptyList());

        final Map<BlockState, Integer> places;

        final List<Variant> variants;

        Survey(Map<BlockState, Integer> places, List<Variant> variants) {
            this.places = places;
            this.variants = variants;
        }
    }

    /**
     * Replaced whole by survey, so a reader that takes one reference sees places and variants from
     * the same pass.
     */
    private static volatile Survey survey = Survey.NONE;

    /**
     * The place of a state, or 0 when it wears the block's own picture or was not surveyed.
     */
    public static int metaOf(BlockState state) {
        // Lookup is by identity, so the state must be the very instance that was surveyed.
        Map<BlockState, Integer> places = survey.places;
        if (places.isEmpty() || state == null) {
            return 0;
        }
        Integer returned = places.get(state);
        // Place 0 is never stored, so states sharing the default's picture fall through to 0 here.
        return returned == null ? 0 : returned;
    }

    /**
     * The state standing for a place of a block, or null for place 0 and for places that were not handed out.
     */
    static BlockState sample(Block block, int meta) {
        // Place 0 has no Variant, so the scan could never find it.
        if (meta == 0) {
            return null;
        }
        for (Variant variant : survey.variants) {
            if (variant.block == block && variant.meta == meta) {
                return variant.sample;
            }
        }
        return null;
    }

    static List<Variant> variants() {
        return survey.variants;
    }

    /**
     * Hand out places to the staged states of every surface block whose states may look different, up to
     * {@link #PLACES} per block; states past that keep place 0.
     */
    static void survey(List<SurfaceRegistry.SurfaceState> surfaces) {
        Map<BlockState, Integer> places = new IdentityHashMap<>();
        List<Variant> variants = new ArrayList<>();
        for (SurfaceRegistry.SurfaceState surface : surfaces) {
            Block block = surface.block;
            // Blocks whose states all look alike are skipped and read as place 0 everywhere.
            if (!SurfaceRegistry.hasStatesApart(block) && !BlockLooks.picksStates(surface.registryName)) {
                continue;
            }
            Map<String, Integer> kept = new LinkedHashMap<>();
            // The default state's key takes place 0 first, so any state sharing it stays at 0 and
            // is never recorded.
            kept.put(keyOf(block.defaultBlockState()), 0);
            boolean spoken = false;
            Iterator<BlockState> iterator = block.getStateDefinition().getPossibleStates().iterator();
            while (iterator.hasNext()) {
                BlockState state = iterator.next();
                SurfaceFamily family = SurfaceRegistry.familyOf(state);
                // States outside a staged family get no place and read as 0.
                if (family == null || !family.staged) {
                    continue;
                }
                String key = keyOf(state);
                Integer place = kept.get(key);
                if (place == null) {
                    // Once 16 keys are handed out, new pictures keep place 0. The warning is given
                    // once per block.
                    if (kept.size() >= PLACES) {
                        if (!spoken) {
                            spoken = true;
                            Trmt.LOG.warn("{} asks for more than {} different wear pictures among its block states; "
                                    + "the rest draw the block's own", surface.registryName, PLACES);
                        }
                        continue;
                    }
                    // Places run 1 to 15 in the order the states are listed.
                    place = kept.size();
                    kept.put(key, place);
                    variants.add(new Variant(block, place, state, family));
                }
                if (place != 0) {
                    places.put(state, place);
                }
            }
        }
        // Every variant's state also went into places, so an empty map means nothing was handed
        // out. The new survey is published in one write.
        survey = places.isEmpty() ? Survey.NONE : new Survey(places, Collections.unmodifiableList(variants));
    }

    /**
     * What makes two states wear the same picture: their surface family and their look's set key.
     */
    private static String keyOf(BlockState state) {
        SurfaceFamily family = SurfaceRegistry.familyOf(state);
        return (family == null ? "-" : family.key()) + BlockLooks.of(state).setKey();
    }
}
