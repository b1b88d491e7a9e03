package com.pelnolor.apiload;

import com.pelnolor.api.Wear;
import com.pelnolor.api.WearContext;
import com.pelnolor.apihost.PluginHost;
import com.pelnolor.apihost.WearHere;
import com.pelnolor.apihost.WearRecord;
import com.pelnolor.erosion.ErosionChain;
import com.pelnolor.erosion.ErosionEngine;
import com.pelnolor.erosion.ErosionEntry;
import com.pelnolor.erosion.ErosionStore;
import com.pelnolor.util.Worlds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Static hooks that pass erosion events on to the plugin host, tracking the cause and entity of
 * the change in progress.
 */
public final class ApiHooks {
    private ApiHooks() {}

    /**
     * Fixed-size stacks for the open scopes, indexed by depth; only the first MOST_NESTED levels
     * keep a cause and entity.
     */
    private static final int MOST_NESTED = 16;
    private static final WearContext.Cause[] CAUSES = new WearContext.Cause[MOST_NESTED];
    private static final Object[] ENTITIES = new Object[MOST_NESTED];
    private static int nested;

    /**
     * Opens a scope with a cause and entity. Scopes deeper than {@code MOST_NESTED} are counted
     * but not stored. Matched by {@link #leave()}.
     */
    public static void enter(WearContext.Cause cause, Object entity) {
        if (nested < MOST_NESTED) {
            CAUSES[nested] = cause;
            ENTITIES[nested] = entity;
        }
        // The count rises even past MOST_NESTED, so each leave() still pairs with its enter() and
        // the stored levels reappear once the deep scopes close.
        nested++;
    }

    public static void leave() {
        // An unmatched leave() does nothing, so the count never goes below zero.
        if (nested <= 0) return;
        nested--;
        // Only stored levels are cleared, which also drops the entity reference.
        if (nested < MOST_NESTED) {
            CAUSES[nested] = null;
            ENTITIES[nested] = null;
        }
    }

    /** The cause of the innermost stored scope, or {@code STEP} when there is none. Never null. */
    static WearContext.Cause cause() {
        // The innermost stored level: nested 20 gives index 15, and nested 0 gives -1, which falls
        // back below.
        int at = Math.min(nested, MOST_NESTED) - 1;
        // A scope opened with a null cause also reads as STEP.
        return at >= 0 && CAUSES[at] != null ? CAUSES[at] : WearContext.Cause.STEP;
    }

    private static Object entity() {
        int at = Math.min(nested, MOST_NESTED) - 1;
        return at >= 0 ? ENTITIES[at] : null;
    }

    private static PluginHost host() {
        return ApiLoad.host();
    }

    /** Whether any plugin wants to be asked before wear. */
    public static boolean asks() {
        return host().asksBeforeWear();
    }

    /** Whether any plugin listens once a mark has changed. */
    public static boolean listening() {
        return host().listens();
    }

    /** Whether any plugin has a rule for wearers. */
    public static boolean rulesWearers() {
        return host().rulesWearers();
    }

    /**
     * The amount plugins let be worn from this block: {@code amount} unchanged when no plugin
     * asks, {@code 0} when a plugin refuses the wear.
     */
    public static float beforeWear(Level world, int x, int y, int z, BlockState state,
                                   float amount) {
        PluginHost host = host();
        // Skips building the block text when no plugin asks.
        if (!host.asksBeforeWear()) return amount;
        String block = ApiBridge.blockText(state);
        Object entity = entity();
        // A refusal returns 0 without asking plugins for an amount.
        if (!host.mayWear(world, x, y, z, block, entity)) return 0F;
        return host.beforeWear(new WearHere(world, x, y, z, block, entity, cause()), amount);
    }

    /**
     * Whether a golem or a command may move a block forward on its chain to {@code chainIndex}.
     * Other causes, and moves that do not go past the entry's current place, are always allowed.
     */
    public static boolean mayForce(Level world, int x, int y, int z, ErosionEntry entry,
                                   ErosionChain.Chain chain, int chainIndex) {
        WearContext.Cause cause = cause();
        if (cause != WearContext.Cause.GOLEM && cause != WearContext.Cause.COMMAND) return true;
        PluginHost host = host();
        if (!host.asksBeforeWear()) return true;
        // From is -1 for an absent or invisible entry, so any index of 0 or more counts as a
        // forward move.
        int from = entry != null && entry.isVisible()
            ? chain.indexOf(entry.getFamily(), entry.getStage(), entry.getSink()) : -1;
        // Staying or moving back never asks plugins.
        if (chainIndex <= from) return true;
        String block = ApiBridge.blockText(Worlds.stateAt(world, x, y, z));
        Object entity = entity();
        if (!host.mayWear(world, x, y, z, block, entity)) return false;
        // The amount asked for is the number of steps forward: from 2 to index 5 asks for 3. Any
        // positive result allows the move.
        return host.beforeWear(new WearHere(world, x, y, z, block, entity, cause), chainIndex - from) > 0F;
    }

    /**
     * The wear at a point, or null where there is none or the world could not be read. Reads the
     * stored entry without creating one.
     */
    public static Wear wearAt(Level world, int x, int y, int z) {
        try {
            // Any failure in reading the store or the world yields null, as for no wear.
            return wearOf(world, x, y, z, ErosionStore.get().getEntry(world, x, y, z));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The wear of a given entry, or null when it is absent or invisible. The block state is read
     * from the world only for a visible entry.
     */
    public static Wear wearOf(Level world, int x, int y, int z, ErosionEntry entry) {
        if (entry == null || !entry.isVisible()) return null;
        try {
            return ApiBridge.serverWearOn(entry, Worlds.stateAt(world, x, y, z));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The wear of an entry on a known chain, or null when it is absent or invisible. */
    public static Wear wearOf(ErosionEntry entry, ErosionChain.Chain chain) {
        if (entry == null || !entry.isVisible()) return null;
        try {
            return ApiBridge.serverWear(entry, chain);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Tells the host about a change, unless both reads look the same. */
    public static void changed(Level world, int x, int y, int z, Wear before, Wear after) {
        // Reads that look the same never reach the host.
        if (WearRecord.sameLook(before, after)) return;
        host().afterChange(world, x, y, z, before, after);
    }

    public static void enterLoad() {
        host().enterLoading();
    }

    public static void leaveLoad() {
        host().leaveLoading();
    }

    public static void deliverHeld() {
        host().deliverHeld();
    }

    public static void dropHeld() {
        host().dropHeld();
    }

    /** A text fingerprint of an entry: its packed state, ward and wear bits. */
    public static String mark(ErosionEntry entry) {
        if (entry == null) return "none";
        return entry.packState() + "/" + entry.getWard() + "/"
            + Float.floatToIntBits(entry.getWear());
    }

    /** Changes collected now and told to the host later, all at once. */
    public static final class Changes {
        /**
         * Each held change is {x, y, z, before, after} with boxed ints, in the order tell() casts
         * them.
         */
        private final List<Object[]> held = new ArrayList<>();

        public void add(int x, int y, int z, Wear before, Wear after) {
            if (WearRecord.sameLook(before, after)) return;
            held.add(new Object[] {x, y, z, before, after});
        }

        public void tell(Level world) {
            for (Object[] each : held) {
                host().afterChange(world, (Integer) each[0], (Integer) each[1], (Integer) each[2],
                    (Wear) each[3], (Wear) each[4]);
            }
            // Cleared only after every change was told, so a second tell() sends nothing.
            held.clear();
        }
    }

    /**
     * The wear multiplier for an entity as plugins adjust it; {@code current} unchanged when no
     * plugin has a rule for wearers.
     */
    public static float wearer(LivingEntity entity, float current) {
        PluginHost host = host();
        // Without a wearer rule the entity id is never looked up.
        if (!host.rulesWearers()) return current;
        String id;
        try {
            id = ErosionEngine.dataIdOf(entity);
        } catch (RuntimeException unnamed) {
            // The host still gets asked, with a null id.
            id = null;   // no readable id
        }
        return host.multiplier(entity, id, current);
    }
}
