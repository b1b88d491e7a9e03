package com.pelnolor.client.settings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The judgement panel's verdict on what one typed line names — green if it is known in this game,
 * red if it is not, neutral for lines that can't be judged. Every "does this id exist" question is
 * handed in through {@link Lookup}, so the cascade below runs without a game loaded.
 */
public final class NameStatus
{
    /** The lang-key prefix shared by the verdict and reason keys. */
    static final String KEY = "pelnolor.config.own.";

    /**
     * Only static helpers; the class is never instantiated.
     */
    private NameStatus()
    { }

    /** Every question the check asks of this session's world. */
    public interface Lookup
    {
        /** Whether the block id is registered, meta ignored. */
        boolean block(String id);

        /** Whether the block has an item form at the given meta. */
        boolean blockHasItem(String id, int meta);

        /** Whether this exact id+meta is a registered block state. */
        boolean metaExists(String id, int meta);

        /** How many entries carry this ore name, {@code 0} for none. */
        int oreMembers(String ore);

        /** Whether a fluid is registered under this name. */
        boolean fluid(String id);

        boolean item(String id, int meta);

        /** Whether a registered entity owns this id. */
        boolean mob(String id);

        /** The enchantments the written name matches, or {@code null}/empty for none. */
        List<String> enchantMatches(String name);

        /** Whether the texture exists. */
        boolean sprite(String texture);

        /** Live friendly name for a dimension id, or {@code null} when unknown. */
        String dimension(int id);

        /** The numeric id behind a dimension name, or {@code null} when unknown. */
        Integer dimensionId(String name);

        /** The friendly name behind a written dimension name, or {@code null} when unknown. */
        String dimensionName(String name);

        /** Whether ore names are tags in this game. */
        boolean oreIsTag();

        /** Whether dimension lines are written by name rather than by number. */
        boolean writesDimensionNames();

        /** Whether the dimension list is loaded, so a missing dimension is really unknown. */
        boolean dimensionsKnown();
    }

    /** One word per verdict; colour and wording are each one lookup on this. */
    public enum State
    {
        EMPTY, PLAIN, KNOWN, KNOWN_NO_ITEM, WILDCARD, ORE_GROUP, TAG, FLUID, ENCHANTMENTS,
        SPRITE_PAIR, FAMILY, DIMENSION, KEPT_OUT, ANY_MOB,
        /** Reason-bearing red states. */
        UNKNOWN_BLOCK, UNKNOWN_ITEM, UNKNOWN_FLUID, UNKNOWN_ORE, UNKNOWN_TAG,
        UNKNOWN_MOB, UNKNOWN_ENCHANTMENT, UNKNOWN_SPRITE, UNKNOWN_FAMILY, UNKNOWN_DIMENSION,
        /** A meta was written on a line that takes none. */
        META_REFUSED, BAD_LINE;

        /** Red states are the ones that cannot work; every other state is green or neutral. */
        public boolean red()
        {
            // Any state whose name starts with "UNKNOWN_" is red automatically. A red state with
            // any other name must be added here by hand.
            return this.name().startsWith("UNKNOWN_") || this == META_REFUSED || this == BAD_LINE;
        }
    }

    /** A verdict plus exactly the words its state leads with — the panel renders and doesn't decide. */
    public static final class Status
    {
        public final State state;
        /** Members (ore/tag/grade); 0 when the state has no count word. */
        public final int count;
        /** Enchantment words for {@link State#ENCHANTMENTS}. */
        public final List<String> names;
        /** The dimension line's name when it has one. */
        public final String dimensionName;
        /** A name-written dimension's numeric id. */
        public final Integer writtenAs;
        /** What a {@code BAD_LINE} refuses. */
        public final String reasonArg;
        /**
         * Used only to pick the reason key of a BAD_LINE: a GRADE line's bad line gets the grade
         * wording. It is set only through the seven-argument constructor.
         */
        private final boolean grade;

        private Status(final State state, final int count, final List<String> names,
                       final String dimensionName, final Integer writtenAs,
                       final String reasonArg, final boolean grade)
        {
            this.state = state;
            this.count = count;
            // A null list becomes empty so statusKey and toString can call size() and isEmpty()
            // without a null check.
            this.names = names == null ? Collections.emptyList() : names;
            this.dimensionName = dimensionName;
            this.writtenAs = writtenAs;
            this.reasonArg = reasonArg;
            this.grade = grade;
        }

        private Status(final State state, final int count, final List<String> names,
                       final String dimensionName, final Integer writtenAs, final String reasonArg)
        {
            this(state, count, names, dimensionName, writtenAs, reasonArg, false);
        }

        public boolean red()
        {
            return this.state.red();
        }

        /** Whether this verdict holds the box closed; none does. */
        public boolean holdsSave()
        {
            return false;
        }

        /** The one red reason that fits this state, or {@code null} when the state has none to give. */
        public String reasonKey()
        {
            return NameStatus.reasonKey(this.state, this.grade);
        }

        /** The status copy for states whose words want one, or {@code null}. */
        public String statusKey()
        {
            switch (this.state)
            {
                case KNOWN_NO_ITEM: return KEY + "status.noItem";
                case WILDCARD: return KEY + "status.every";
                case ORE_GROUP:
                // ORE_GROUP and TAG share the member words. A count of 1 picks "one"; every other
                // count picks "many".
                case TAG: return KEY + (this.count == 1 ? "status.members.one" : "status.members.many");
                case FLUID: return KEY + "status.fluid";
                case ENCHANTMENTS: return KEY + (this.names.size() == 1 ? "status.matches.one" : "status.matches.many");
                case KEPT_OUT: return KEY + "status.keptOut";
                case ANY_MOB: return KEY + "status.anyMob";
                // Every red state shares the "notHere" copy. Green and neutral states not listed,
                // such as KNOWN, PLAIN or DIMENSION, get none.
                default: return this.state.red() ? KEY + "status.notHere" : null;
            }
        }

        @Override
        public String toString()
        {
            // A zero count and an empty name list drop out, so a TAG with 3 members prints "TAG
            // 3".
            return this.state + (this.count > 0 ? " " + this.count : "")
                   + (this.names.isEmpty() ? "" : " " + this.names)
                   + (this.dimensionName == null ? "" : " " + this.dimensionName)
                   + (this.writtenAs == null ? "" : " as " + this.writtenAs)
                   + (this.reasonArg == null ? "" : " (" + this.reasonArg + ")");
        }
    }

    /** The family words a FAMILY line may name. */
    public static final List<String> FAMILIES = Collections.unmodifiableList(Arrays.asList(
            "grass", "dirt", "sand", "gravel", "stone", "cobble", "nether", "end",
            "snow", "ice", "flesh", "taint", "sculk", "cloud"));

    /** The vanilla dimension id a written name means, whatever its spelling, or null. */
    public static Integer vanillaDimensionId(final String name)
    {
        if (name == null)
        {
            return null;
        }
        // Trim, lower-case, then spaces and hyphens become underscores: " The-Nether" becomes
        // "the_nether", which gives -1.
        String plain = name.trim().toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');

        // The namespace is stripped only after lower-casing, so "Minecraft:The End" also reaches
        // "the_end" and gives 1.
        if (plain.startsWith("minecraft:"))
        {
            plain = plain.substring("minecraft:".length());
        }
        if ("overworld".equals(plain) || "the_overworld".equals(plain))
        {
            return 0;
        }
        if ("nether".equals(plain) || "the_nether".equals(plain))
        {
            return -1;
        }
        if ("the_end".equals(plain) || "end".equals(plain))
        {
            return 1;
        }

        return null;
    }

    /** The friendly name of a vanilla dimension id, or null for any other id. */
    public static String vanillaDimensionName(final int id)
    {
        if (id == 0) { return "Overworld"; }
        if (id == -1) { return "Nether"; }
        if (id == 1) { return "The End"; }
        return null;
    }

    /**
     * The order matters: blank first, then the refused meta, then any other parse error, and only
     * then the per-kind lookups.
     */
    public static Status of(final ListLine line, final Lookup lookup)
    {
        if (line == null || line.blank)
        {
            return status(State.EMPTY);
        }
        /* A BLOCK_NO_META line refuses any written meta. */
        if (line.kind == ListLine.Kind.BLOCK_NO_META && (line.meta != -1 || line.error != null))
        {
            // Checked before the generic error, so a BLOCK_NO_META line with a parse error reads
            // META_REFUSED rather than BAD_LINE.
            return status(State.META_REFUSED);
        }
        if (line.error != null)
        {
            // The parse error itself becomes the reason argument. GRADE lines carry the grade flag
            // so reasonKey picks the grade wording.
            return new Status(State.BAD_LINE, 0, null, null, null, line.error, line.kind == ListLine.Kind.GRADE);
        }

        switch (line.kind)
        {
            /* An ore word stands for the whole line. */
            case BLOCK:
            case BLOCK_OR_ORE:
                // When an ore word is present, the line's block id and meta are never looked at.
                return line.ore == null ? block(line, lookup) : ore(line.ore, lookup);

            case BLOCK_NO_META:
                return block(line, lookup);

            case ITEM_OR_FLUID:
                /* A line with a fluid is judged by fluids alone. */
                if (line.fluid != null)
                {
                    // An item line naming a fluid never reaches the item lookup.
                    return status(lookup.fluid(line.fluid) ? State.FLUID : State.UNKNOWN_FLUID);
                }
                return item(line, lookup);

            case ITEM:
                return item(line, lookup);

            case MOB:
                return mob(line, lookup);

            case ENCHANT:
                // Both null and an empty list count as no match. The matches are passed on as a
                // read-only list.
                List<String> matched = lookup.enchantMatches(line.id);
                return (matched == null || matched.isEmpty())
                        ? status(State.UNKNOWN_ENCHANTMENT)
                        : new Status(State.ENCHANTMENTS, 0, Collections.unmodifiableList(matched), null, null, null);

            case SPRITE_PAIR:
                /* The block half is judged first; its red verdict wins. */
                Status guard = block(line, lookup);

                if (guard.red())
                {
                    return guard;
                }
                // The texture is asked about only once the block half is green.
                return status(lookup.sprite(line.texture) ? State.SPRITE_PAIR : State.UNKNOWN_SPRITE);

            case GRADE:
                // A grade that has members is KNOWN with its member count. Unlike ore(), it never
                // becomes TAG, and an empty grade is always UNKNOWN_ORE.
                int members = lookup.oreMembers(line.ore);
                return members > 0 ? new Status(State.KNOWN, members, null, null, null, null)
                                   : status(State.UNKNOWN_ORE);

            case FAMILY:
                // The family words are all lower-case, so the line is compared through lowerId().
                return status(FAMILIES.contains(line.lowerId()) ? State.FAMILY : State.UNKNOWN_FAMILY);

            case DIMENSION:
                return dimension(line, lookup);

            // Kinds not listed above are neutral and never red.
            default: return status(State.PLAIN);
        }
    }

    private static Status status(final State state)
    {
        return new Status(state, 0, null, null, null, null);
    }

    private static Status ore(final String name, final Lookup lookup)
    {
        int members = lookup.oreMembers(name);

        // oreIsTag picks both the green and the red word, so the same line reads TAG or
        // UNKNOWN_TAG in tag games and ORE_GROUP or UNKNOWN_ORE otherwise.
        return members > 0
                ? new Status(lookup.oreIsTag() ? State.TAG : State.ORE_GROUP, members, null, null, null, null)
                : status(lookup.oreIsTag() ? State.UNKNOWN_TAG : State.UNKNOWN_ORE);
    }

    private static Status block(final ListLine line, final Lookup lookup)
    {
        // A missing id is red without asking the lookup.
        if (line.id == null || !lookup.block(line.id))
        {
            return status(State.UNKNOWN_BLOCK);
        }
        // Only a written meta (0 or more) must exist as a state. -1 is a line without a meta (see
        // the BLOCK_NO_META check), and -2 is the wildcard below.
        if (line.meta >= 0 && !lookup.metaExists(line.id, line.meta))
        {
            return status(State.UNKNOWN_BLOCK);
        }
        // The wildcard is green only after the block id itself is known.
        if (line.meta == -2)
        {
            return status(State.WILDCARD);
        }

        // A line without a meta asks about the item form at meta 0.
        return status(lookup.blockHasItem(line.id, line.meta < 0 ? 0 : line.meta)
                ? State.KNOWN : State.KNOWN_NO_ITEM);
    }

    private static Status item(final ListLine line, final Lookup lookup)
    {
        // The meta goes to the lookup unchanged, negative values included.
        return status(lookup.item(line.id, line.meta) ? State.KNOWN : State.UNKNOWN_ITEM);
    }

    private static Status mob(final ListLine line, final Lookup lookup)
    {
        // "*" is answered here and never reaches lookup.mob.
        if ("*".equals(line.id))
        {
            return status(State.ANY_MOB);
        }
        if (!lookup.mob(line.id))
        {
            return status(State.UNKNOWN_MOB);
        }

        // Only a weight of exactly zero is KEPT_OUT. A missing weight, or any other value, is
        // plain KNOWN.
        return status(line.weight != null && line.weight.floatValue() == 0.0F ? State.KEPT_OUT : State.KNOWN);
    }

    private static Status dimension(final ListLine line, final Lookup lookup)
    {
        // Numeric lines take the live name first, then the vanilla one: id -1, unknown to the
        // lookup, still shows "Nether".
        if (line.dimension != null)
        {
            int id = line.dimension;
            String named = lookup.dimension(id);
            if (named == null)
            {
                named = vanillaDimensionName(id);
            }

            /* An unnamed id is only red once the dimensions are known. */
            if (named == null && lookup.dimensionsKnown())
            {
                return status(State.UNKNOWN_DIMENSION);
            }
            // The name may still be null here when the dimension list is not loaded; the line
            // stays neutral.
            return new Status(State.DIMENSION, 0, null, named, null, null);
        }
        // Name-written games carry no writtenAs number.
        if (lookup.writesDimensionNames())
        {
            String named = lookup.dimensionName(line.id);
            if (named == null)
            {
                // The vanilla spellings fill in when the lookup does not know the name: "the
                // nether" gives -1, shown as "Nether".
                Integer vanilla = vanillaDimensionId(line.id);

                if (vanilla != null)
                {
                    named = vanillaDimensionName(vanilla);
                }
            }
            if (named == null && lookup.dimensionsKnown())
            {
                return status(State.UNKNOWN_DIMENSION);
            }
            return new Status(State.DIMENSION, 0, null, named, null, null);
        }

        // Number-written games resolve the name to its id, which is carried as writtenAs: "The
        // End" is written as 1.
        Integer written = lookup.dimensionId(line.id);
        if (written == null)
        {
            written = vanillaDimensionId(line.id);
        }
        if (written == null)
        {
            // An unresolved name is red only once the dimensions are known. Before that it is a
            // nameless DIMENSION.
            return lookup.dimensionsKnown()
                    ? status(State.UNKNOWN_DIMENSION)
                    : new Status(State.DIMENSION, 0, null, null, null, null);
        }
        String alias = lookup.dimension(written);
        if (alias == null)
        {
            alias = vanillaDimensionName(written);
        }

        // The alias may be null even though the id resolved.
        return new Status(State.DIMENSION, 0, null, alias, written, null);
    }

    /**
     * The table from a red verdict to the reason key that fits it.
     * {@code null} for green and neutral states, which carry no reason to give.
     */
    static String reasonKey(final State state, final boolean grade)
    {
        switch (state)
        {
            case UNKNOWN_BLOCK: return KEY + "status.unknownBlock";
            case UNKNOWN_ITEM: return KEY + "status.unknownItem";
            case UNKNOWN_FLUID: return KEY + "status.unknownFluid";
            case UNKNOWN_ORE: return KEY + "status.unknownOre";
            case UNKNOWN_TAG: return KEY + "status.unknownTag";
            case UNKNOWN_MOB: return KEY + "unknownMob";
            case UNKNOWN_ENCHANTMENT: return KEY + "status.unknownEnchantment";
            case UNKNOWN_SPRITE: return KEY + "status.unknownSprite";
            case UNKNOWN_FAMILY: return KEY + "status.unknownFamily";
            case UNKNOWN_DIMENSION: return KEY + "status.unknownDimension";
            case META_REFUSED: return KEY + "status.metaRefused";
            // Only BAD_LINE splits on the grade flag. For every other state the flag is ignored.
            case BAD_LINE: return grade ? KEY + "grade.bad" : KEY + "status.badLine";
            default: return null;
        }
    }
}
