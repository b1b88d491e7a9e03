package com.pelnolor.erosion;

import com.pelnolor.api.Wear;
import com.pelnolor.api.WearContext;
import com.pelnolor.apihost.RuledWearers;
import com.pelnolor.apiload.ApiHooks;
import com.pelnolor.config.ConfigFile;
import com.pelnolor.config.FaithfulProfile;
import com.pelnolor.config.FamilySettings;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.dataload.DataWearers;
import com.pelnolor.network.TrmtNetwork;
import com.pelnolor.original.FaithfulHeal;
import com.pelnolor.original.FaithfulWear;
import com.pelnolor.server.HealClockData;
import com.pelnolor.surface.SurfaceFamily;
import com.pelnolor.surface.SurfaceRegistry;
import com.pelnolor.util.BlastWear;
import com.pelnolor.util.MobEntries;
import com.pelnolor.util.MobWear;
import com.pelnolor.util.Worlds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Wears the ground walked on and heals the ground left alone.
 *
 * <p>Each server tick the engine looks at every living thing standing on the ground: one that has
 * moved onto another square steps there, and wears the square beneath it by what it counts for.
 * Wear past a stage's threshold moves the square along its family's chain; the record it keeps is
 * what clients draw over the block. On a clock of seconds that stands still while healing waits,
 * worn squares left alone lose their wear and heal back a stage at a time.
 */
public final class ErosionEngine {

    private static final ErosionEngine INSTANCE = new ErosionEngine();

    private static final int TICKS_PER_SECOND = 20;
    /** How often the worn chunks in play heal, in ticks. */
    private static final int HEAL_TICKS = 5 * TICKS_PER_SECOND;

    /** The blast a stage's worth of wear is measured by: a block of TNT's. */
    private static final float BLAST_REFERENCE = 4.0F;
    /** How far past its own radius a blast wears the ground, as a share of that radius. */
    private static final float BLAST_REACH_PAST = 0.5F;
    /** The farthest any blast wears the ground. */
    private static final float BLAST_FARTHEST = 16.0F;
    /** The most squares one blast looks at. */
    private static final int BLAST_MOST_SQUARES = 4096;

    /** The setting names of each kind {@link MobWear.Caps} counts, in its kind order. */
    private static final String[][] CAPS = {{"capPlayers", "playersPerChunk"}, {"capHostileMobs", "hostilePerChunk"},
            {"capPassiveMobs", "passivePerChunk"}, {"capVillagers", "villagersPerChunk"}, {"capCustom", "customPerChunk"}};

    private final Random random = new Random();
    private final MobWear.Caps caps = new MobWear.Caps();
    /** The square each walker was last seen in. */
    private final Map<LivingEntity, BlockPos> seen = new WeakHashMap<>();
    /** The worn chunks, per level, with the heal clock's second they last healed, while the world keeps no clock. */
    private final Map<Level, Map<Long, Integer>> healing = new WeakHashMap<>();

    private MinecraftServer server;
    /** The heal clock: seconds of the overworld's time less those healing waited through. */
    private long clockTicks;
    /** The heal clock as the world keeps it, so a restart goes on from it; null when the world keeps none. */
    private HealClockData kept;

    private ErosionEngine() {
    }

    public static ErosionEngine get() {
        return INSTANCE;
    }

    /** The id the data files and the wearer rules know an entity by; null when it has none. */
    public static String dataIdOf(LivingEntity entity) {
        return MobGroups.nameOf(entity);
    }

    /** The heal clock's second now; records keep the second they were last worn or healed. */
    int now() {
        return (int) (clockTicks / TICKS_PER_SECOND);
    }

    /**
     * One server tick: the heal clock moves on unless healing waits for an empty server, every
     * walker that moved onto another square steps there, and now and then the worn chunks heal.
     */
    public void tick(MinecraftServer running) {
        serving(running);
        if (!on("healing", "pauseWhenEmpty", true) || !running.getPlayerList().getPlayers().isEmpty()) {
            clockTicks++;
        }
        if (kept != null) {
            // The kept clock follows this one, and saves with the world.
            kept.passed(now());
        }
        long tick = running.getTickCount();
        for (ServerLevel level : running.getAllLevels()) {
            for (Entity each : level.getAllEntities()) {
                if (each instanceof LivingEntity walker) {
                    watch(level, walker, tick);
                }
            }
            if (tick % HEAL_TICKS == 0) {
                healInPlay(level);
            }
        }
    }

    /** A walker that stands on the ground in another column than before has stepped. */
    private void watch(ServerLevel level, LivingEntity walker, long tick) {
        BlockPos at = walker.blockPosition();
        BlockPos was = seen.put(walker, at);
        if (was == null || was.getX() == at.getX() && was.getZ() == at.getZ()) {
            return;
        }
        // A rider's steps are its mount's; the mount carries them.
        if (!walker.onGround() || walker.isPassenger()) {
            return;
        }
        stepped(level, walker, was, at, tick);
    }

    /**
     * A step onto a square: the ground beneath wears by what the walker counts for, and under
     * Faithful Mode a player's step also wears the square ahead and those to each side.
     */
    private void stepped(ServerLevel level, LivingEntity walker, BlockPos from, BlockPos at, long tick) {
        if (!TrmtConfig.enabled || !Dimensions.allowed(level)) {
            return;
        }
        BlockPos ground = at.below();
        Entity carried = walker.getFirstPassenger();
        boolean riding = carried instanceof Player;
        LivingEntity wearer = riding ? (Player) carried : walker;
        float multiplier = multiplierOf(level, wearer, ground, riding, tick);
        if (!(multiplier > 0.0F)) {
            return;
        }
        float speed = (float) (number("general", "erosionSpeed", 1.0) * TrmtConfig.globalSpeed);
        ApiHooks.enter(riding ? WearContext.Cause.MOUNT : WearContext.Cause.STEP, wearer);
        try {
            FaithfulWear.Mover mover = FaithfulProfile.moverOf(wearer);
            float ours = multiplier * speed;
            float underfoot = FaithfulProfile.underfoot(mover, riding, speed, ours);
            tread(level, ground, ours, underfoot);
            // Ours spread nothing; the faithful amounts reach only the surfaces the mode runs.
            float ahead = FaithfulProfile.ahead(mover, underfoot, 0.0F);
            float aside = FaithfulProfile.aside(mover, underfoot, 0.0F);
            int dx = Integer.signum(at.getX() - from.getX());
            int dz = Integer.signum(at.getZ() - from.getZ());
            if (ahead > 0.0F) {
                tread(level, ground.offset(dx, 0, dz), 0.0F, ahead);
            }
            if (aside > 0.0F) {
                tread(level, ground.offset(-dz, 0, dx), 0.0F, aside);
                tread(level, ground.offset(dz, 0, -dx), 0.0F, aside);
            }
        } finally {
            ApiHooks.leave();
        }
    }

    /** Wears a square walked on by the amount its family takes: ours, or the faithful one. */
    private void tread(Level level, BlockPos at, float ours, float faithful) {
        SurfaceFamily family = SurfaceRegistry.familyOf(Worlds.stateAt(level, at.getX(), at.getY(), at.getZ()));
        if (family != null) {
            wear(level, at.getX(), at.getY(), at.getZ(), FaithfulProfile.amountFor(family, ours, faithful), true, null);
        }
    }

    /**
     * What a wearer's step counts for: a player's by the player multipliers, a mob's by its
     * group, the data files and the mobs list, as wearer rules of plugins have it; nothing past
     * the cap of its kind in the chunk.
     */
    private float multiplierOf(ServerLevel level, LivingEntity wearer, BlockPos ground, boolean riding, long tick) {
        String m = "multipliers";
        int kind;
        float multiplier;
        if (wearer instanceof Player) {
            if (!on(m, "fromPlayers", true)) {
                return 0.0F;
            }
            kind = MobWear.PLAYERS;
            multiplier = ApiHooks.wearer(wearer, (float) number(m, "player", 1.0));
        } else {
            MobWear.Group own = MobGroups.groupOf(wearer);
            if (own == null) {
                return 0.0F;
            }
            String id = dataIdOf(wearer);
            MobWear.Switches switches = new MobWear.Switches(on(m, "fromHostileMobs", true), on(m, "fromPassiveMobs", true),
                    on(m, "fromVillagers", true), on(m, "fromCustom", true), (float) number(m, "hostile", MobWear.HOSTILE_DEFAULT),
                    (float) number(m, "passive", MobWear.PASSIVE_DEFAULT), (float) number(m, "villager", MobWear.VILLAGER_DEFAULT));
            ConfigFile.Setting listed = setting(m, "mobs");
            Map<String, Float> list = MobEntries.table(listed == null ? new String[0] : listed.getStringList());
            DataWearers.Wearer data = DataWearers.of(wearer.getType());
            kind = MobWear.kindOf(data.counted(own), id, switches, list);
            // A wearer rule works on what the mob counts for of its own; the player's list has
            // the last word over the rule's answer.
            multiplier = ApiHooks.rulesWearers()
                    ? RuledWearers.overList(ApiHooks.wearer(wearer, data.own(own, switches)), id, switches, list)
                    : data.multiplier(own, id, switches, list);
            if (wearer instanceof Mob mob && mob.isLeashed() && TrmtConfig.erodeFromLeashedMobs) {
                multiplier *= (float) number(m, "leashed", 1.5);
            }
        }
        if (riding) {
            multiplier *= (float) number(m, "mounted", 2.0);
        }
        int cap = on(m, CAPS[kind][0], kind != MobWear.PLAYERS) ? (int) number(m, CAPS[kind][1], MobWear.CAP_DEFAULT) : 0;
        long chunk = MobWear.Caps.chunk(ErosionStore.get().indexOf(level), ground.getX() >> 4, ground.getZ() >> 4);
        return caps.admit(tick, chunk, kind, cap) ? multiplier : 0.0F;
    }

    /** Wears a square by an amount of wear, as a plugin's action does. */
    public void step(Level level, int x, int y, int z, float amount) {
        wear(level, x, y, z, amount, false, null);
    }

    /**
     * Wears a square: plugins may change or refuse the amount; a step's wear moves it at most
     * its family's {@code maxWear} stages on, each stage taking its threshold of wear; at the end
     * of its chain, worn well past it, the ground may give way.
     *
     * @param walked whether feet wear it, which under Faithful Mode drops the wear past a stage
     * @param changes where plugins' news of the change is held; null to tell them at once
     */
    private void wear(Level level, int x, int y, int z, float amount, boolean walked, ApiHooks.Changes changes) {
        if (!(amount > 0.0F) || level == null || level.isClientSide() || !TrmtConfig.enabled
                || !Dimensions.allowed(level) || y < TrmtConfig.minY || y > TrmtConfig.maxY
                || !Worlds.loaded(level, x, y, z)) {
            return;
        }
        BlockState state = Worlds.stateAt(level, x, y, z);
        ErosionChain.Chain chain = SurfaceRegistry.chainOf(state);
        if (chain == null || chain.base == null || chain.cappedLength() <= 0) {
            return;
        }
        float worn = ApiHooks.beforeWear(level, x, y, z, state, amount);
        if (!(worn > 0.0F)) {
            return;
        }
        ErosionStore store = ErosionStore.get();
        ChunkErosionData data = store.getOrCreateChunk(store.indexOf(level), x >> 4, z >> 4);
        int key = ErosionKey.packWorld(x, y, z);
        ErosionEntry entry = data.get(key);
        if (entry != null && entry.getBase() != chain.base) {
            // The block under an old record changed: its wear is not this ground's.
            forget(level, x, y, z);
            entry = null;
        }
        if (entry != null && entry.isFrozen()) {
            return;
        }
        Wear before = look(entry, chain);
        short was = entry == null ? 0 : entry.packState();
        if (entry == null) {
            entry = new ErosionEntry(chain.base, threshold(chain, 0), now());
            data.put(key, entry);
        }
        FamilySettings settings = TrmtConfig.family(chain.base);
        float most = settings == null ? worn : Math.max(0.0F, settings.maxWear) * entry.effectiveThreshold();
        // A block the data or the player's lists make resistant takes that many times the steps.
        entry.setWear(entry.getWear() + Math.min(worn / SurfaceRegistry.resistanceOf(state), most));
        entry.setLastTouchedSeconds(now());
        boolean surplus = FaithfulProfile.carriesSurplus(chain.base, walked);
        int index = indexOf(chain, entry);
        while (index + 1 < chain.cappedLength() && entry.getWear() >= entry.effectiveThreshold()
                && ApiHooks.mayForce(level, x, y, z, entry, chain, index + 1)) {
            float left = surplus ? entry.getWear() - entry.effectiveThreshold() : 0.0F;
            show(entry, chain, ++index);
            entry.setWear(left);
        }
        changed(level, x >> 4, z >> 4, data);
        told(level, x, y, z, was, entry, before, look(entry, chain), changes);
        if (GroundGivesWay.dueToGo(level, x, y, z, chain, entry)) {
            Wear gone = look(entry, chain);
            GroundGivesWay.take(level, x, y, z, state, data, key);
            told(level, x, y, z, (short) 0, null, gone, null, changes);
        }
    }

    /** The chain a record walks: its ground's, while the block there is still of its family. */
    private static ErosionChain.Chain chainAt(Level level, int x, int y, int z, ErosionEntry entry) {
        ErosionChain.Chain chain = SurfaceRegistry.chainOf(Worlds.stateAt(level, x, y, z));
        return chain != null && chain.base == entry.getBase() ? chain : ErosionChain.of(entry.getBase());
    }

    /** The record's place on its chain; -1 while it shows nothing or sits off the chain. */
    private static int indexOf(ErosionChain.Chain chain, ErosionEntry entry) {
        return entry == null || !entry.isVisible() ? -1
                : chain.indexOf(entry.getFamily(), entry.getStage(), entry.getSink());
    }

    /** Shows a chain index, with the threshold of the stage after it; -1 shows nothing. */
    private void show(ErosionEntry entry, ErosionChain.Chain chain, int index) {
        if (index < 0) {
            entry.setAppearance(chain.base, -1, threshold(chain, 0));
            entry.setSink(0);
            return;
        }
        short state = chain.at(index);
        entry.setAppearance(ErosionState.familyOf(state), ErosionState.layerOf(state),
                threshold(chain, Math.min(index + 1, chain.cappedLength() - 1)));
        entry.setSink(ErosionState.sinkOf(state));
    }

    /**
     * The wear the stage at a chain index takes: drawn afresh between the thresholds of the family
     * it shows, weighed by the base's cost curve at its place in the chain.
     */
    private float threshold(ErosionChain.Chain chain, int index) {
        short state = chain.at(index);
        FamilySettings its = TrmtConfig.family(state == 0 ? chain.base : ErosionState.familyOf(state));
        FamilySettings own = TrmtConfig.family(chain.base);
        if (its == null || own == null) {
            return 1.0F;
        }
        float drawn = its.thresholdMin + random.nextFloat() * (its.thresholdMax - its.thresholdMin);
        float weighed = drawn * (own.costCurve == null ? 1.0F : own.costCurve.at(index, chain.length()));
        // Faithful Mode holds NaN where it has no number; a stage still takes some wear.
        return weighed > 0.0F && !Float.isInfinite(weighed) ? weighed : 1.0F;
    }

    /** The chunk's records changed: they must save. */
    private void changed(Level level, int cx, int cz, ChunkErosionData data) {
        data.markDirty();
        ErosionStore.markModified(level, cx, cz);
        healedIn(level).putIfAbsent(chunk(cx, cz), now());
    }

    /** The worn chunks of a level with the second each last healed: the world's kept ones when it keeps a clock. */
    private Map<Long, Integer> healedIn(Level level) {
        HealClockData clock = kept;
        return clock != null ? clock.healed(level.dimension().identifier().toString())
                : healing.computeIfAbsent(level, l -> new HashMap<>());
    }

    /** What plugins are told a record looks like; nothing while none listens. */
    private static Wear look(ErosionEntry entry, ErosionChain.Chain chain) {
        return ApiHooks.listening() ? ApiHooks.wearOf(entry, chain) : null;
    }

    /** Tells watching clients of a changed look, and plugins of a changed wear. */
    private static void told(Level level, int x, int y, int z, short was, ErosionEntry now, Wear before, Wear after,
            ApiHooks.Changes changes) {
        short shows = now == null ? 0 : now.packState();
        if (shows != was) {
            TrmtNetwork.sendDelta(level, x, y, z, shows);
        }
        if (changes != null) {
            changes.add(x, y, z, before, after);
        } else if (ApiHooks.listening()) {
            ApiHooks.changed(level, x, y, z, before, after);
        }
    }

    /** Forgets a square's record, as if it had never been worn. */
    public void forget(Level level, int x, int y, int z) {
        ErosionStore store = ErosionStore.get();
        ChunkErosionData data = level == null ? null : store.getChunk(store.indexOf(level), x >> 4, z >> 4);
        int key = ErosionKey.packWorld(x, y, z);
        ErosionEntry entry = data == null ? null : data.get(key);
        if (entry == null) {
            return;
        }
        Wear before = ApiHooks.listening() ? ApiHooks.wearOf(level, x, y, z, entry) : null;
        data.remove(key);
        changed(level, x >> 4, z >> 4, data);
        told(level, x, y, z, entry.packState(), null, before, null, null);
    }

    /**
     * Freezes a square, so it neither wears nor heals, or thaws it; an unworn square of a staged
     * surface takes a record to hold the frost.
     *
     * @return whether anything changed
     */
    public boolean setFrozen(Level level, int x, int y, int z, boolean frozen) {
        if (level == null || level.isClientSide() || !Worlds.loaded(level, x, y, z)) {
            return false;
        }
        ErosionStore store = ErosionStore.get();
        ErosionEntry entry = store.getEntry(level, x, y, z);
        ErosionChain.Chain chain = SurfaceRegistry.chainOf(Worlds.stateAt(level, x, y, z));
        if (entry == null) {
            if (!frozen || chain == null || chain.base == null || chain.cappedLength() <= 0) {
                return false;
            }
            entry = new ErosionEntry(chain.base, threshold(chain, 0), now());
            store.getOrCreateChunk(store.indexOf(level), x >> 4, z >> 4).put(ErosionKey.packWorld(x, y, z), entry);
        } else if (entry.isFrozen() == frozen) {
            return false;
        }
        Wear before = look(entry, chain);
        short was = entry.packState();
        entry.setFrozen(frozen);
        ChunkErosionData data = store.getChunk(store.indexOf(level), x >> 4, z >> 4);
        if (!frozen && !entry.isVisible() && !held(entry)) {
            data.remove(ErosionKey.packWorld(x, y, z));
        }
        changed(level, x >> 4, z >> 4, data);
        told(level, x, y, z, was, entry, before, look(entry, chain), null);
        return true;
    }

    /** Whether something keeps a record that shows nothing: its frost, reinforcement, ward or light. */
    private static boolean held(ErosionEntry entry) {
        return entry.isFrozen() || entry.getReinforce() > 0 || entry.getWard() != 0 || entry.getLight() > 0;
    }

    /** Whether a square shows wear that may be taken back a stage: it is worn and not frozen. */
    public boolean restorable(Level level, int x, int y, int z) {
        ErosionEntry entry = level == null || level.isClientSide() ? null : ErosionStore.get().getEntry(level, x, y, z);
        return entry != null && !entry.isFrozen() && indexOf(chainAt(level, x, y, z, entry), entry) >= 0;
    }

    /** Takes a square's wear back one stage. */
    public boolean restoreOneStage(Level level, int x, int y, int z) {
        return restoreOneStage(level, x, y, z, false, false);
    }

    /**
     * Takes a square's wear back one stage.
     *
     * @param faithfully whether Faithful Mode's healing turns apply: dirt healed through turning to
     *     grass, and grass sprouting as it heals
     * @param touch whether the square counts as tended, so its healing waits afresh
     * @return whether a stage was taken back
     */
    public boolean restoreOneStage(Level level, int x, int y, int z, boolean faithfully, boolean touch) {
        if (!restorable(level, x, y, z)) {
            return false;
        }
        ErosionStore store = ErosionStore.get();
        ChunkErosionData data = store.getChunk(store.indexOf(level), x >> 4, z >> 4);
        int key = ErosionKey.packWorld(x, y, z);
        ErosionEntry entry = data.get(key);
        ErosionChain.Chain chain = chainAt(level, x, y, z, entry);
        Wear before = look(entry, chain);
        short was = entry.packState();
        back(level, x, y, z, data, key, entry, chain, faithfully);
        if (touch) {
            entry.setLastTouchedSeconds(now());
        }
        ErosionEntry left = data.get(key);
        changed(level, x >> 4, z >> 4, data);
        told(level, x, y, z, was, left, before, look(left, chain), null);
        return true;
    }

    /**
     * One stage back along the chain; off its first stage the record goes, unless something holds
     * it. Faithfully, worn dirt healed through may turn to grass, and healing grass may sprout.
     */
    private void back(Level level, int x, int y, int z, ChunkErosionData data, int key, ErosionEntry entry,
            ErosionChain.Chain chain, boolean faithfully) {
        SurfaceFamily base = entry.getBase();
        int index = indexOf(chain, entry);
        if (faithfully && FaithfulProfile.healsIntoGrass(base, index)
                && Worlds.stateAt(level, x, y, z).is(Blocks.DIRT)) {
            level.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.GRASS_BLOCK.defaultBlockState());
            data.remove(key);
            return;
        }
        show(entry, chain, index - 1);
        entry.setWear(0.0F);
        if (!entry.isVisible() && !held(entry)) {
            data.remove(key);
        }
        BlockPos above = new BlockPos(x, y + 1, z);
        if (faithfully && FaithfulProfile.sprouts(base, index, random.nextDouble()) && level.getBlockState(above).isAir()) {
            level.setBlockAndUpdate(above, Blocks.SHORT_GRASS.defaultBlockState());
        }
    }

    /**
     * A new server, at its first tick or the first chunk it loads: what the last one held is gone,
     * and the clock starts at its time, less the seconds gone since the world's kept clock last
     * read, which healing waited through.
     */
    private void serving(MinecraftServer running) {
        if (running == server || running == null) {
            return;
        }
        server = running;
        seen.clear();
        healing.clear();
        ServerLevel overworld = running.overworld();
        clockTicks = overworld == null ? 0L : overworld.getGameTime();
        kept = HealClockData.of(running);
        if (kept != null) {
            clockTicks -= kept.passed(clockTicks / TICKS_PER_SECOND) * TICKS_PER_SECOND;
        }
    }

    /**
     * Heals every worn chunk that is loaded; one that is not keeps the second it last healed for
     * when it loads, and one whose wear is gone leaves.
     */
    private void healInPlay(ServerLevel level) {
        Map<Long, Integer> chunks = healedIn(level);
        ErosionStore store = ErosionStore.get();
        int index = store.indexOf(level);
        for (Long each : new ArrayList<>(chunks.keySet())) {
            int cx = (int) (each >> 32);
            int cz = (int) (long) each;
            if (!Worlds.chunkLoaded(level, cx, cz)) {
                continue;
            }
            ChunkErosionData data = store.getChunk(index, cx, cz);
            if (data == null || data.isEmpty()) {
                chunks.remove(each);
            } else {
                healChunk(level, cx, cz, data, true);
            }
        }
    }

    /**
     * Heals a chunk's squares for the time they were left alone, and keeps the chunk in play to
     * heal on as time goes by.
     *
     * @param tell whether watching clients and plugins hear of each square healed; a caller that
     *     sends the whole chunk after passes false
     */
    public void healChunk(ServerLevel level, int cx, int cz, ChunkErosionData data, boolean tell) {
        if (level == null || data == null) {
            return;
        }
        serving(level.getServer());
        int now = now();
        Integer last = healedIn(level).put(chunk(cx, cz), now);
        if (!on("healing", "enabled", true)) {
            return;
        }
        ApiHooks.Changes changes = tell && ApiHooks.listening() ? new ApiHooks.Changes() : null;
        boolean any = false;
        for (int key : data.keys()) {
            ErosionEntry entry = data.get(key);
            int x = cx << 4 | ErosionKey.localX(key);
            int y = ErosionKey.y(key);
            int z = cz << 4 | ErosionKey.localZ(key);
            ErosionChain.Chain chain = chainAt(level, x, y, z, entry);
            Wear before = changes == null ? null : ApiHooks.wearOf(entry, chain);
            short was = entry.packState();
            if (!heal(level, x, y, z, data, key, entry, now, last == null ? Integer.MIN_VALUE : last)) {
                continue;
            }
            any = true;
            ErosionEntry left = data.get(key);
            if (tell) {
                told(level, x, y, z, was, left, before, changes == null ? null : ApiHooks.wearOf(left, chain), changes);
            }
        }
        if (any) {
            data.markDirty();
            ErosionStore.markModified(level, cx, cz);
        }
        if (changes != null) {
            changes.tell(level);
        }
    }

    /**
     * Heals one square for the seconds since it was last worn: its wear decays by the day, and
     * the days it was left alone pay for its stages to heal, each by its family's heal days.
     *
     * @param last the clock's second the chunk last healed, so wear decays once for each second
     * @return whether the record changed
     */
    private boolean heal(ServerLevel level, int x, int y, int z, ChunkErosionData data, int key, ErosionEntry entry,
            int now, int last) {
        int elapsed = now - entry.getLastTouchedSeconds();
        if (entry.isFrozen() || elapsed <= 0) {
            if (elapsed < 0) {
                // Worn on a clock ahead of this one: left alone from now on.
                entry.setLastTouchedSeconds(now);
            }
            return elapsed < 0;
        }
        SurfaceFamily base = entry.getBase();
        boolean changed = false;
        double decay = Math.min(1.0, FaithfulProfile.wearDecayPerDay(base));
        if (decay > 0.0 && entry.getWear() > 0.0F) {
            double days = Math.min(elapsed, (long) now - last) / (double) HealBank.SECONDS_PER_DAY;
            entry.setWear((float) (entry.getWear() * Math.pow(1.0 - decay, days)));
            changed = true;
        }
        ErosionChain.Chain chain = chainAt(level, x, y, z, entry);
        if (entry.isVisible() && indexOf(chain, entry) < 0 || !FaithfulProfile.heals(base)) {
            return changed;
        }
        BlockPos above = new BlockPos(x, y + 1, z);
        if (Worlds.fullCube(level.getBlockState(above)) && !FaithfulProfile.healsWhenCovered(base)) {
            return changed;
        }
        double pace = 1.0;
        if (FaithfulProfile.rainMends(base)) {
            String family = "families." + base.key();
            boolean wet = level.isRainingAt(above);
            if (!wet && on(family, "healsOnlyWhenWet", false)) {
                return changed;
            }
            pace = wet ? TrmtConfig.positive(number(family, "wetRecoverySpeed", 2.0)) : 1.0;
        }
        boolean alone = FaithfulProfile.healsFasterAlone(base) && FaithfulHeal.isolated((dx, dy, dz) -> {
            ErosionEntry near = ErosionStore.get().getEntry(level, x + dx, y + dy, z + dz);
            return near != null && near.isVisible();
        });
        FamilySettings settings = TrmtConfig.family(base);
        double ours = settings == null ? Double.NaN : settings.healDaysPerStage
                / (TrmtConfig.positive(TrmtConfig.healingRate) * TrmtConfig.positive(TrmtConfig.globalSpeed));
        double bank = elapsed / (double) HealBank.SECONDS_PER_DAY;
        if (!entry.isVisible()) {
            // Wear short of a first stage is gone once that stage would have healed.
            if (!HealBank.affords(bank, FaithfulProfile.healDays(base, 0, alone, ours) / pace)) {
                return changed;
            }
            entry.setWear(0.0F);
            if (!held(entry)) {
                data.remove(key);
            }
            return true;
        }
        double spent = 0.0;
        for (int index = indexOf(chain, entry); index >= 0 && data.get(key) == entry; index = indexOf(chain, entry)) {
            double cost = FaithfulProfile.healDays(base, index, alone, ours) / pace;
            if (!(cost >= 0.0) || !HealBank.affords(bank - spent, cost)) {
                break;
            }
            back(level, x, y, z, data, key, entry, chain, true);
            spent += cost;
            changed = true;
            if (FaithfulProfile.mendsOneStage(base)) {
                // A stage at a time: the next waits its whole time from now.
                entry.setLastTouchedSeconds(now);
                return true;
            }
        }
        if (spent > 0.0) {
            // The time the healed stages took is spent; what is left counts toward the next.
            entry.setLastTouchedSeconds(entry.getLastTouchedSeconds() + HealBank.bankedSeconds(spent, elapsed));
        }
        return changed;
    }

    /**
     * An explosion is about to act on its blocks: reinforced ground it cannot break is taken out
     * of them, the records of the blocks it breaks go, and the ground left around it wears, most
     * at its centre and less toward its rim.
     *
     * @param toBlow the blocks it acts on; those that outlast it are removed
     */
    public void blasted(ServerLevel level, double x, double y, double z, float radius, List<BlockPos> toBlow) {
        if (level == null || toBlow == null) {
            return;
        }
        toBlow.removeIf(at -> Reinforcement.survives(level, at.getX(), at.getY(), at.getZ(), radius));
        Set<BlockPos> gone = new HashSet<>(toBlow);
        float reach = BlastWear.reach(radius, BLAST_REACH_PAST, BLAST_FARTHEST, BLAST_MOST_SQUARES);
        int r = (int) Math.ceil(reach);
        BlockPos centre = new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        ApiHooks.enter(WearContext.Cause.BLAST, null);
        try {
            for (BlockPos at : toBlow) {
                forget(level, at.getX(), at.getY(), at.getZ());
            }
            ApiHooks.Changes changes = ApiHooks.listening() ? new ApiHooks.Changes() : null;
            for (int dy = -r; dy <= r; dy++) {
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        BlockPos at = centre.offset(dx, dy, dz);
                        double far = Math.sqrt(sq(at.getX() + 0.5 - x) + sq(at.getY() + 0.5 - y) + sq(at.getZ() + 0.5 - z));
                        // Only ground the blast leaves, open to the air above it, wears.
                        if (far >= reach || gone.contains(at)
                                || !gone.contains(at.above()) && !level.getBlockState(at.above()).isAir()) {
                            continue;
                        }
                        ErosionChain.Chain chain = SurfaceRegistry.chainOf(level.getBlockState(at));
                        if (chain == null || chain.base == null || chain.cappedLength() <= 0) {
                            continue;
                        }
                        ErosionEntry entry = ErosionStore.get().getEntry(level, at.getX(), at.getY(), at.getZ());
                        float stage = entry == null ? threshold(chain, 0) : entry.effectiveThreshold();
                        float toll = BlastWear.centre(reach, stage, BLAST_REFERENCE);
                        wear(level, at.getX(), at.getY(), at.getZ(),
                                BlastWear.amount(toll, far, reach, random.nextFloat()), false, changes);
                    }
                }
            }
            if (changes != null) {
                changes.tell(level);
            }
        } finally {
            ApiHooks.leave();
        }
    }

    private static double sq(double d) {
        return d * d;
    }

    private static long chunk(int cx, int cz) {
        return (long) cx << 32 | cz & 0xFFFFFFFFL;
    }

    /** A setting, or null before the config is read or where it has none. */
    private static ConfigFile.Setting setting(String category, String key) {
        ConfigFile raw = TrmtConfig.raw();
        ConfigFile.Category heading = raw == null ? null : raw.getCategory(category);
        return heading == null ? null : heading.get(key);
    }

    private static boolean on(String category, String key, boolean def) {
        ConfigFile.Setting setting = setting(category, key);
        return setting == null ? def : ConfigFile.bool(setting, def);
    }

    private static double number(String category, String key, double def) {
        ConfigFile.Setting setting = setting(category, key);
        return setting == null ? def : ConfigFile.number(setting, def);
    }
}
