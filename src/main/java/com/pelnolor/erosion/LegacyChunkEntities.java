package com.pelnolor.erosion;

import com.mojang.datafixers.DataFixUtils;
import com.mojang.datafixers.DataFixer;
import com.mojang.datafixers.types.Type;
import com.mojang.serialization.Dynamic;
import com.pelnolor.Trmt;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.SharedConstants;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.util.datafix.fixes.References;

/**
 * Keeps the entities of a legacy chunk through its upgrade.
 *
 * <p>Before the fixer runs, {@link #keep} copies the entity list of a chunk
 * saved before data version 2842. After the fixer has run, {@link #restore}
 * puts the entities back under {@code entities} if the upgraded chunk has none,
 * upgrading each entity the old schema can read and keeping the rest as they
 * were.
 */
public final class LegacyChunkEntities {

    /** First data version whose chunks no longer keep their entities in the chunk. */
    static final int ENTITIES_LEAVE_LEVEL = 2842;

    /** A copied entity list with its data version and chunk coordinates. */
    private record Kept(ListTag entities, int version, int chunkX, int chunkZ) {
    }

    /** Set between a chunk's {@link #keep} and its {@link #restore} — same thread. */
    private static final ThreadLocal<Kept> KEPT = new ThreadLocal<>();

    /** Entities named in the log line before the rest collapse to a count. */
    static final int NAMED = 24;

    private LegacyChunkEntities() {
    }

    /**
     * Copies the entity list of a legacy chunk from its {@code Level} tag.
     * Must pair with {@link #restore}, run on the same thread.
     */
    public static void keep(CompoundTag raw) {
        // A copy left over from a keep with no restore on this thread is dropped first, so it
        // never reaches another chunk.
        KEPT.remove();
        try {
            if (raw == null) {
                return;
            }
            // A chunk with no data version reads as -1, so it counts as legacy.
            int version = NbtUtils.getDataVersion(raw, -1);
            if (version >= ENTITIES_LEAVE_LEVEL) {
                return;
            }
            if (!(raw.get("Level") instanceof CompoundTag level)) {
                return; // no legacy chunk body
            }
            if (level.get("Entities") instanceof ListTag entities && !entities.isEmpty()) {
                // The fixer may change the original tag in place, so a copy is kept.
                KEPT.set(new Kept(entities.copy(), version,
                        level.getIntOr("xPos", 0), level.getIntOr("zPos", 0)));
            }
        } catch (RuntimeException failed) {
            // On failure nothing is kept, and the chunk upgrades without a restore.
            KEPT.remove();
            Trmt.LOG.warn("Could not copy a chunk's entities before upgrading it; it is upgraded as the game would", failed);
        }
    }

    /**
     * Puts the kept entities back into an upgraded chunk. A no-op when
     * {@link #keep} kept none, the chunk still holds entities, or it was not
     * upgraded past {@link #ENTITIES_LEAVE_LEVEL}.
     */
    public static void restore(CompoundTag fixed) {
        Kept kept = KEPT.get();
        // The copy is cleared before any early return, so each keep is used by at most one
        // restore.
        KEPT.remove();
        if (kept == null || fixed == null) {
            return;
        }
        try {
            // The upgraded chunk still has entities of its own: leave it alone.
            if (holdsAList(fixed.get("entities"))) {
                return;
            }
            if (fixed.get("Level") instanceof CompoundTag level
                    && holdsAList(level.get("Entities"))) {
                return;
            }
            // An upgraded chunk with no data version is taken to be at the game's current version.
            int target = NbtUtils.getDataVersion(fixed, currentVersion());
            if (target < ENTITIES_LEAVE_LEVEL) {
                return;
            }
            DataFixer fixer = DataFixers.getDataFixer();
            // The entity type of the chunk's saved version decides whether an entity can be
            // upgraded from that version at all.
            Type<?> saved = fixer.getSchema(DataFixUtils.makeKey(kept.version())).getType(References.ENTITY_TREE);
            ListTag back = new ListTag();
            List<String> named = new ArrayList<>();
            for (Tag element : kept.entities()) {
                // Elements that are not compounds are left out of the restored list.
                if (!(element instanceof CompoundTag entity)) {
                    continue;
                }
                // Every compound's id is logged, including those kept as they were; a missing id
                // logs as empty.
                named.add(entity.getStringOr("id", ""));
                if (saved.readTyped(new Dynamic<Tag>(NbtOps.INSTANCE, entity)).result().isEmpty()) {
                    // The old schema cannot read this one: keep it as it was.
                    back.add(entity);
                    continue;
                }
                Dynamic<Tag> upgraded = fixer.update(References.ENTITY_TREE,
                        new Dynamic<Tag>(NbtOps.INSTANCE, entity), kept.version(), target);
                // An upgrade that yields no compound falls back to the entity as it was saved.
                back.add(upgraded.getValue() instanceof CompoundTag compound ? compound : entity);
            }
            fixed.put("entities", back);
            Trmt.LOG.info("Kept {} entities of chunk {}, {} through its upgrade from data version {}, which would have dropped them all: {}",
                    back.size(), kept.chunkX(), kept.chunkZ(), kept.version(), named(named));
        } catch (RuntimeException failed) {
            Trmt.LOG.warn("Could not put back the entities of chunk {}, {} after its upgrade; it loads as the game upgraded it",
                    kept.chunkX(), kept.chunkZ(), failed);
        }
    }

    /** The ids for the log line: capped, with a count of the rest. */
    static String named(List<String> ids) {
        // With 30 ids the line shows the first 24 followed by "and 6 more".
        String shown = String.join(", ", ids.subList(0, Math.min(ids.size(), NAMED)));
        return ids.size() > NAMED ? shown + " and " + (ids.size() - NAMED) + " more" : shown;
    }

    private static boolean holdsAList(Tag tag) {
        return tag instanceof ListTag list && !list.isEmpty();
    }

    /** The game's current data version, the default for an upgraded chunk. */
    static int currentVersion() {
        return SharedConstants.getCurrentVersion().dataVersion().version();
    }
}
