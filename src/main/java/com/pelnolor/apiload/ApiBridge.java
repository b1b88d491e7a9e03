/*
 * Answers the plugin API's version, query and action calls through one shared instance, which
 * hands itself out as both the Queries and the Actions service. Queries about a position first
 * check that they run on that world's own thread. They then resolve the ground block (on the
 * client, the block a ghost stands for) and its erosion chain, and build a WearRecord from either
 * a live server ErosionEntry or the client's packed state short. Actions need a server world on
 * the server thread, run each engine call between ApiHooks.enter and leave under the API cause,
 * and report whether anything changed. Misuse is reported once through the host's sayOnce and
 * answered with null, zero or false.
 */
package com.pelnolor.apiload;

import com.pelnolor.Client;
import com.pelnolor.Trmt;
import com.pelnolor.api.Actions;
import com.pelnolor.api.Queries;
import com.pelnolor.api.Trmtr;
import com.pelnolor.api.Wear;
import com.pelnolor.api.WearContext;
import com.pelnolor.apihost.PluginHost;
import com.pelnolor.apihost.WearRecord;
import com.pelnolor.block.ModBlocks;
import com.pelnolor.client.ClientErosionCache;
import com.pelnolor.config.FamilySettings;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.data.Selector;
import com.pelnolor.erosion.Dimensions;
import com.pelnolor.erosion.ErosionChain;
import com.pelnolor.erosion.ErosionEngine;
import com.pelnolor.erosion.ErosionEntry;
import com.pelnolor.erosion.ErosionState;
import com.pelnolor.erosion.ErosionStore;
import com.pelnolor.erosion.RecordReadout;
import com.pelnolor.erosion.SinkProfile;
import com.pelnolor.surface.SurfaceFamily;
import com.pelnolor.surface.SurfaceRegistry;
import com.pelnolor.surface.SurfaceShape;
import com.pelnolor.util.Worlds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * The TRMTR side of the API's service interfaces.
 *
 * <p>Questions the API cannot make sense of are reported once and answered with a safe
 * default; failures while answering are caught and answered the same way.</p>
 */
public final class ApiBridge implements Trmtr, Queries, Actions {

    /**
     * The one shared instance; the constructor is private, so no other can be made.
     */
    static final ApiBridge INSTANCE = new ApiBridge();

    /** The most stages one {@link #restore} call undoes. */
    static final int MOST_RESTORED = 512;

    /**
     * Keys of the SurfaceFamily values in the order values() returns them, built once and wrapped
     * unmodifiable so callers of families() cannot change the list.
     */
    private final List<String> families;

    private ApiBridge() {
        List<String> keys = new ArrayList<>();
        for (SurfaceFamily family : SurfaceFamily.values()) keys.add(family.key());
        families = Collections.unmodifiableList(keys);
    }

    /* --- Trmtr --- */

    @Override
    public String version() {
        return "1.0.1";
    }

    @Override
    public boolean atLeast(int major, int minor) {
        // Checks the same version string that version() returns against the requested major and
        // minor, using the host's helper.
        return PluginHost.atLeast("1.0.1", major, minor);
    }

    @Override
    public int format() {
        return 1;
    }

    @Override
    public List<String> families() {
        return families;
    }

    @Override
    public Queries queries() {
        // Both service views are this same object, so queries() and actions() share one instance.
        return this;
    }

    @Override
    public Actions actions() {
        return this;
    }

    /* --- Queries --- */

    @Override
    public String familyOf(String blockSelector) {
        try {
            Selector filter = Selector.block(blockSelector);
            // Only a plain block id is answered: a tag selector, or one whose meta is anything but
            // -1, gives null, as does an id that does not parse or is not registered.
            if (filter == null || filter.tag || filter.meta != -1) return null;
            Identifier at = Identifier.tryParse(filter.id);
            if (at == null) return null;
            Block block = BuiltInRegistries.BLOCK.getOptional(at).orElse(null);
            if (block == null) return null;
            // The selector may still narrow the block's states by property, so the answer is the
            // family that every matching state agrees on.
            return everyState(block, filter, filter.id);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    @Override
    public String familyOf(Object blockState) {
        // A String goes to the selector overload and a BlockState is looked up directly. Anything
        // else, null included, is answered with null and reported once per class name, because the
        // class name is part of the sayOnce key.
        if (!(blockState instanceof String)) {
            if (!(blockState instanceof BlockState)) {
                ApiLoad.host().sayOnce("familyOf|" + (blockState == null ? "null" : blockState.getClass().getName()),
                        "TRMTR API: familyOf(Object) takes a net.minecraft.world.level.block.state.BlockState"
                                + " on 26.3, and was given "
                                + (blockState == null ? "null" : "a " + blockState.getClass().getName())
                                + ", so it answered null");
                return null;
            }
            try {
                return key(SurfaceRegistry.familyOf((BlockState) blockState));
            } catch (RuntimeException ignored) {
                return null;
            }
        }
        return familyOf((String) blockState);
    }

    /**
     * The family shared by every state of the block that the selector matches, or null;
     * states that disagree on their family are reported once.
     */
    private static String everyState(Block block, Selector filter, String name) {
        // Family key of each state that the selector accepts; a state without a family adds null,
        // since key() maps null to null.
        List<String> taken = new ArrayList<>();
        for (BlockState state : block.getStateDefinition().getPossibleStates()) {
            if (!filter.matches(filter.id, -1, propertiesOf(state), null)) continue;
            taken.add(key(SurfaceRegistry.familyOf(state)));
        }
        String[] byState = taken.toArray(new String[taken.size()]);
        // Null when the matched states do not share one family; the message is only given when the
        // host also judges them mixed, once per block name.
        String shared = PluginHost.sharedFamily(byState);
        if (shared == null && PluginHost.mixedFamilies(byState)) {
            ApiLoad.host().sayOnce("forms|" + name, PluginHost.formsLine(name));
        }
        return shared;
    }

    @Override
    public String familyAt(Object level, int x, int y, int z) {
        // Callers that are off the thread, or that pass no world, get null before anything is read
        // from the world.
        if (!ownThread(level, "familyAt")) return null;
        try {
            // Where the ground cannot be read, the chain comes from ErosionChain.of(null).
            return key(chainThere(level, x, y, z).base);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    @Override
    public int chainLength(String family) {
        SurfaceFamily known = SurfaceFamily.byKey(family);
        // A key that byKey does not recognise gives 0 instead of a length.
        return known == null ? 0 : ErosionChain.length(known);
    }

    @Override
    public int chainLengthAt(Object level, int x, int y, int z) {
        if (!ownThread(level, "chainLengthAt")) return 0;
        try {
            return chainThere(level, x, y, z).length();
        } catch (RuntimeException ignored) {
            return 0;
        }
    }

    @Override
    public Wear wearAt(Object level, int x, int y, int z) {
        if (!ownThread(level, "wearAt")) return null;
        Level world = (Level) level;
        try {
            // The server answers through ApiHooks.wearAt, and only while the chunk is loaded. The
            // client answers from its cached packed state, where 0 means there is no record.
            if (!world.isClientSide()) {
                if (!whole(world, x, z)) return null;
                return ApiHooks.wearAt(world, x, y, z);
            }
            short state = ClientErosionCache.get().stateAt(x, y, z);
            if (state == 0) return null;
            BlockState there = groundThere(world, x, y, z);
            // When the ground cannot be resolved, the wear is still built from the cached state,
            // against ErosionChain.of(null) and the sink profile rather than the block's shape.
            return there == null ? clientWear(state, ErosionChain.of(null))
                    : clientWearOn(state, there);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Only a world's own thread may be asked about that world; anything else is reported
     * once and answered with nothing.
     */
    private static boolean ownThread(Object level, String query) {
        // The thread must match the world's side: a client world needs the client thread, and a
        // server world needs the server thread. There is one message per query name, whichever
        // reason made the check fail.
        if (level instanceof Level
                && (((Level) level).isClientSide() ? Client.onClientThread() : Trmt.onServerThread())) {
            return true;
        }
        ApiLoad.host().sayOnce("queries|" + query,
                "TRMTR API: Queries." + query + " was asked "
                        + (level instanceof Level ? "off that world's own thread" : "without a world")
                        + " and answered as if nothing were there; a question about a position is answered"
                        + " only on its world's thread, the server's or the client's");
        return false;
    }

    private static ErosionChain.Chain chainThere(Object level, int x, int y, int z) {
        BlockState ground = groundThere(level, x, y, z);
        return ground == null ? ErosionChain.of(null) : SurfaceRegistry.chainOf(ground);
    }

    /**
     * The block at a position or, on the client, the block a ghost stands for; null where
     * the chunk or the position is not loaded.
     */
    private static BlockState groundThere(Object level, int x, int y, int z) {
        if (!(level instanceof Level)) return null;
        Level world = (Level) level;
        // Both the chunk check and Worlds.loaded must pass before the state is read.
        if (!whole(world, x, z) || !Worlds.loaded(world, x, y, z)) return null;
        BlockState state = Worlds.stateAt(world, x, y, z);
        // A ghost on the client is replaced by the state whose numeric id the cache recorded as
        // its origin. A negative origin means none is recorded, and the position is then treated
        // as empty.
        if (world.isClientSide() && ModBlocks.isGhost(state.getBlock())) {
            int origin = ClientErosionCache.get().originAt(x, y, z);
            if (origin < 0) return null;
            state = Block.stateById(origin);
        }
        return state;
    }

    /* --- the Wear --- */

    /** The server's answer, from the live record and the block standing there. */
    public static Wear serverWearOn(ErosionEntry entry, BlockState block) {
        // The drawn count comes from the block's actual shape through SurfaceShape.sunk, while
        // serverWear(entry, chain) takes it from SinkProfile.shown, which uses only the family and
        // sink.
        return serverWear(entry, SurfaceRegistry.chainOf(block),
                SurfaceShape.sunk(entry.getFamily(), entry.getSink(), block, false));
    }

    public static Wear serverWear(ErosionEntry entry, ErosionChain.Chain chain) {
        return serverWear(entry, chain, SinkProfile.shown(entry.getFamily(), entry.getSink()));
    }

    private static Wear serverWear(ErosionEntry entry, ErosionChain.Chain chain, int drawn) {
        SurfaceFamily appearance = entry.getFamily();
        // When the given chain is missing, has no base, or has a base that is not staged, the
        // chain of the entry's own appearance is used, so ground and appearance then coincide.
        ErosionChain.Chain on = chain == null || chain.base == null || !chain.base.staged
                ? ErosionChain.of(appearance) : chain;
        SurfaceFamily ground = on.base;
        // Progress is the wear measured against the entry's effective threshold; the client
        // variant has no wear figure and passes -1 there.
        return new WearRecord(key(ground), key(appearance), entry.getStage(),
                stagesOf(appearance, entry.getStage(), entry.getSink()), drawn,
                on.indexOf(appearance, entry.getStage(), entry.getSink()), on.length(),
                entry.isFrozen(), entry.getReinforce(),
                RecordReadout.progress(entry.getWear(), entry.effectiveThreshold()));
    }

    /**
     * How many stages a column shows: the configured layers per depth for a sunk column,
     * the configured stages otherwise, and never fewer than the stage it is at.
     */
    private static int stagesOf(SurfaceFamily appearance, int stage, int sink) {
        FamilySettings settings = TrmtConfig.family(appearance);
        if (settings == null) return stage + 1;
        // Example: a family configured with 4 stages, at stage 6 with sink 0, reports max(4, 7) =
        // 7. With sink 2 and layersPerDepth 3 at stage 1, it reports max(3, 2) = 3. A family with
        // no settings reports stage + 1.
        return Math.max(sink > 0 ? settings.layersPerDepth : settings.stages, stage + 1);
    }

    /** The client's answer, from the cached state and the block at the same position. */
    public static Wear clientWearOn(short state, BlockState block) {
        return clientWear(state, SurfaceRegistry.chainOf(block),
                SurfaceShape.sunk(ErosionState.familyOf(state), ErosionState.sinkOf(state), block, false));
    }

    public static Wear clientWear(short state, ErosionChain.Chain chain) {
        return clientWear(state, chain, SinkProfile.shown(ErosionState.familyOf(state), ErosionState.sinkOf(state)));
    }

    private static Wear clientWear(short state, ErosionChain.Chain chain, int drawn) {
        SurfaceFamily appearance = ErosionState.familyOf(state);
        ErosionChain.Chain on = chain == null || chain.base == null || !chain.base.staged
                ? ErosionChain.of(appearance) : chain;
        SurfaceFamily ground = on.base;
        // Stage, sink, frozen flag and reinforcement are all unpacked from the one short, so the
        // client's answer is only as fine as that packing.
        int stage = ErosionState.layerOf(state);
        int sink = ErosionState.sinkOf(state);
        return new WearRecord(key(ground), key(appearance), stage, stagesOf(appearance, stage, sink),
                drawn, on.indexOf(appearance, stage, sink), on.length(),
                ErosionState.frozenOf(state), ErosionState.reinforceOf(state),
                -1F);
    }

    /** The registry name and, where present, the state properties. */
    public static String blockText(BlockState state) {
        // A null state prints as "unknown". An unregistered block also prints its name as
        // "unknown" but still lists its properties.
        if (state == null) return "unknown";
        String name = SurfaceRegistry.registryName(state.getBlock());
        StringBuilder out = new StringBuilder(name == null ? "unknown" : name);
        // The properties arrive sorted by name from the TreeMap, so the text is stable, e.g.
        // name[a=1,b=2].
        Map<String, String> properties = propertiesOf(state);
        if (!properties.isEmpty()) {
            out.append('[');
            boolean first = true;
            for (Map.Entry<String, String> each : properties.entrySet()) {
                if (!first) out.append(',');
                out.append(each.getKey()).append('=').append(each.getValue());
                first = false;
            }
            out.append(']');
        }
        return out.toString();
    }

    public static Map<String, String> propertiesOf(BlockState state) {
        // A null state gives an empty map. Otherwise each value is turned into text by its
        // property's own getName and keyed by the property name.
        Map<String, String> out = new TreeMap<>();
        if (state == null) return out;
        for (Property property : state.getProperties()) {
            out.put(property.getName(), property.getName(state.getValue(property)));
        }
        return out;
    }

    private static String key(SurfaceFamily family) {
        return family == null ? null : family.key();
    }

    /* --- Actions; server thread and the server's world only --- */

    @Override
    public boolean wear(Object level, int x, int y, int z, float amount) {
        Level world = serverWorld(level, "wear");
        // Refuses misuse and positions whose chunk is not loaded before looking at the amount.
        if (world == null || !whole(world, x, z)) return false;
        // NaN fails the comparison and is refused along with non-positive amounts.
        if (!(amount > 0) || Float.isInfinite(amount)) return false;
        // Finite positive amounts are capped at one million, so 5E06 is applied as 1E06.
        amount = Math.min(amount, 1E06F);
        // Nothing happens while erosion is disabled in the config or in a dimension that is not
        // allowed.
        if (!TrmtConfig.enabled || !Dimensions.allowed(world)) return false;
        long before = mark(world, x, y, z);
        // Every engine call here is bracketed by enter and leave so hooks see the API cause; the
        // finally block makes leave run even when the step throws.
        ApiHooks.enter(WearContext.Cause.API, null);
        try {
            ErosionEngine.get().step(world, x, y, z, amount);
        } finally {
            ApiHooks.leave();
        }
        // True only if the packed state or the wear bits differ after the step. A missing record
        // marks as Long.MIN_VALUE, so creating a record counts as a change too.
        return mark(world, x, y, z) != before;
    }

    @Override
    public boolean restore(Object level, int x, int y, int z, int steps) {
        Level world = serverWorld(level, "restore");
        if (world == null || steps <= 0 || !whole(world, x, z)) return false;
        boolean did = false;
        ApiHooks.enter(WearContext.Cause.API, null);
        try {
            // At most MOST_RESTORED stages are undone, so steps = 1000 undoes at most 512. The
            // loop stops at the first stage that cannot be restored, and the result is true if at
            // least one stage was undone.
            for (int i = 0; i < steps && i < MOST_RESTORED; i++) {
                if (!ErosionEngine.get().restoreOneStage(world, x, y, z)) break;
                did = true;
            }
        } finally {
            ApiHooks.leave();
        }
        return did;
    }

    @Override
    public boolean freeze(Object level, int x, int y, int z, boolean frozen) {
        Level world = serverWorld(level, "freeze");
        if (world == null || !whole(world, x, z)) return false;
        ApiHooks.enter(WearContext.Cause.API, null);
        try {
            // Returns the engine's own answer; leave still runs after the return.
            return ErosionEngine.get().setFrozen(world, x, y, z, frozen);
        } finally {
            ApiHooks.leave();
        }
    }

    @Override
    public boolean forget(Object level, int x, int y, int z) {
        Level world = serverWorld(level, "forget");
        if (world == null || !whole(world, x, z)) return false;
        // Without a record there is nothing to forget and the hooks are never entered; afterwards,
        // success means the record is gone.
        if (ErosionStore.get().getEntry(world, x, y, z) == null) return false;
        ApiHooks.enter(WearContext.Cause.API, null);
        try {
            ErosionEngine.get().forget(world, x, y, z);
        } finally {
            ApiHooks.leave();
        }
        return ErosionStore.get().getEntry(world, x, y, z) == null;
    }

    /** A position counts only while its chunk is loaded. */
    private static boolean whole(Level world, int x, int z) {
        // An arithmetic shift turns block coordinates into chunk coordinates and floors negatives:
        // x = -1 gives chunk -1, and x = 17 gives chunk 1.
        return Worlds.chunkLoaded(world, x >> 4, z >> 4);
    }

    /** Only the server's world, and only on the server's thread. */
    private static Level serverWorld(Object level, String action) {
        if (!(level instanceof Level) || ((Level) level).isClientSide() || !Trmt.onServerThread()) {
            // The key depends only on the action, so a later misuse of the same action stays
            // silent even when its reason differs.
            ApiLoad.host().sayOnce("actions|" + action,
                    "TRMTR API: Actions." + action + " was called "
                            + (level instanceof Level && !((Level) level).isClientSide()
                            ? "off the server thread" : "without a server's world")
                            + " and did nothing; actions run on the server thread only, with the server's world");
            return null;
        }
        return (Level) level;
    }

    /** A position's packed state and wear, compared before and after an action to see whether it changed anything. */
    private static long mark(Level world, int x, int y, int z) {
        ErosionEntry entry = ErosionStore.get().getEntry(world, x, y, z);
        if (entry == null) return Long.MIN_VALUE;
        // The high 32 bits hold the packed state and the low 32 the wear's raw float bits, masked
        // so they do not sign-extend. For example, packState 5 with wear 1.0f (0x3F800000) gives
        // 0x000000053F800000.
        return ((long) entry.packState() << 32) | (Float.floatToIntBits(entry.getWear()) & 0xFFFFFFFFL);
    }
}
