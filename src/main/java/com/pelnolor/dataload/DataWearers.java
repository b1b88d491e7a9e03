package com.pelnolor.dataload;

import com.pelnolor.data.DataKind;
import com.pelnolor.data.DataTable;
import com.pelnolor.data.PlayerLayer;
import com.pelnolor.util.MobWear;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

/**
 * What the data files say of each kind of mob, read once per table and kept.
 * What it is keyed by — the entity's own id, or any of the tags a file names it
 * through — is the caller's to name.
 */
public final class DataWearers {

    /** Gives the tags a mob is in, by its id. */
    public interface Tags {
        Collection<String> of(String id);
    }

    private DataWearers() {}

    /** What the files say of one kind of mob: a multiplier and a group. */
    public static final class Wearer {

        public static final Wearer NONE = new Wearer(null, null);

        /** null where the files say nothing of the number. */
        public final Double multiplier;

        /** null where the files name no group; else a name of a {@link MobWear.Group}. */
        public final String group;

        Wearer(final Double multiplier, final String group) {
            this.multiplier = multiplier;
            this.group = group;
        }

        /**
         * The group a mob is counted under: the files' group when they name a
         * known one, else its own.
         */
        public MobWear.Group counted(final MobWear.Group own) {
            if (group == null) {
                return own;
            }
            try {
                // Upper-cased with Locale.ROOT so the user's locale cannot change the letters. An
                // unknown name falls back to the mob's own group, as no name does.
                return MobWear.Group.valueOf(group.toUpperCase(Locale.ROOT));
            } catch (final IllegalArgumentException unknown) {
                return own;
            }
        }

        /** The multiplier a mob carries, worked out with the files' values. */
        public float multiplier(final MobWear.Group own, final String id,
                final MobWear.Switches whenWorn, final Map<String, Float> players) {
            return PlayerLayer.multiplier(own, id, whenWorn, players, multiplier, group);
        }

        /** The multiplier the mob carries of its own, without a name or a player list. */
        public float own(final MobWear.Group own, final MobWear.Switches switches) {
            // No id and no player list are passed, so only the files' values and the switches
            // count.
            return PlayerLayer.multiplier(own, null, switches, null, multiplier, group);
        }
    }

    /** The answers for one table — remade the moment the table is. */
    private static final class Kept {
        final DataTable table;
        final Map<String, Wearer> answers = new ConcurrentHashMap<>();
        final Map<String, Wearer> tagless = new ConcurrentHashMap<>();

        Kept(final DataTable table) {
            this.table = table;
        }
    }

    /**
     * Starts with no table. of() answers NONE for a null table before it ever compares against
     * this.
     */
    private static volatile Kept kept = new Kept(null);

    /**
     * The answer for an entity type, by its id and its tags; {@link Wearer#NONE}
     * for anything that is not an entity type.
     */
    public static Wearer of(final Object entityType) {
        if (!(entityType instanceof EntityType<?> type)) {
            return Wearer.NONE;
        }
        String id;
        try {
            final Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            id = key == null ? null : key.toString();
        } catch (final RuntimeException | LinkageError unnamed) {
            // A type whose id cannot be read gets id null and so the answer NONE.
            id = null;
        }
        // Tags are fetched lazily, only when read() finds wearers named by tag.
        return of(DataLoad.table(), id, unused -> tagsOf(type));
    }

    /** An entity type's tags as strings, or {@code null} if they could not be read. */
    static Collection<String> tagsOf(final EntityType<?> type) {
        try {
            final List<String> out = new ArrayList<>();
            type.builtInRegistryHolder().tags().forEach(tag -> out.add(tag.location().toString()));
            return out;
        } catch (final RuntimeException | LinkageError unread) {
            return null;
        }
    }

    /** The answer for one id, currently. */
    public static Wearer of(final String id) {
        return of(DataLoad.table(), id, null);
    }

    /** The answer a given table gives for an id, with no tags. */
    public static Wearer of(final DataTable table, final String id) {
        return of(table, id, null);
    }

    /**
     * The answer a given table gives for an id, kept per id until the table
     * changes. {@link Wearer#NONE} without a table or an id.
     */
    public static Wearer of(final DataTable table, final String id, final Tags tags) {
        if (table == null || id == null) {
            return Wearer.NONE;
        }
        Kept here = kept;
        // Compared by identity: every publish makes a new table and so drops every kept answer. If
        // two threads race here, each Kept still holds only answers from its own table; the loser
        // just works its answers out again.
        if (here.table != table) {
            here = new Kept(table);
            kept = here;
        }
        final Map<String, Wearer> answers = tags == null ? here.tagless : here.answers;
        // Answers are kept by id, apart for lookups with and without tags. NONE is kept too, so an id
        // the files skip is looked up once per table.
        final Wearer known = answers.get(id);
        if (known != null) {
            return known;
        }
        final Wearer found = read(table, id, tags);
        answers.put(id, found);
        return found;
    }

    private static Wearer read(final DataTable table, final String id, final Tags tags) {
        try {
            final boolean byTag = !table.namedTags(DataKind.WEARERS).isEmpty();
            // Nothing in the files names a wearer by id or by tag, so no lookup is needed.
            if (table.namedIds(DataKind.WEARERS).isEmpty() && !byTag) {
                return Wearer.NONE;
            }
            // Tags are only asked for when some file names wearers by tag.
            final Collection<String> in = byTag && tags != null ? tags.of(id) : null;
            final DataTable.Facts facts = table.wearer(id, in);
            if (facts.isEmpty()) {
                return Wearer.NONE;
            }
            final Object multiplier = facts.value("multiplier");
            final Object group = facts.value("group");
            // Any Number is widened to Double; a value of another type counts as unsaid.
            final Double asked = multiplier instanceof Number ? Double.valueOf(((Number) multiplier).doubleValue())
                    : null;
            final String grouped = group instanceof String ? (String) group : null;
            // Both unsaid gives the shared NONE.
            return asked == null && grouped == null ? Wearer.NONE : new Wearer(asked, grouped);
        } catch (final RuntimeException unexpected) {
            // Any failure counts as no answer.
            return Wearer.NONE;
        }
    }
}
