package com.pelnolor.client.settings;

import java.util.Locale;

/**
 * One line the settings screen shows for an entry in a list, read pure -- no
 * reflection, no {@code Block}, no {@code ItemStack}.
 *
 * <p>One type carries every kind of list, dispatched on {@link Kind}.
 * Canonicalisation is {@code parse} then {@link #canonical()}.
 *
 * <p>A blank line reads as nothing and has the empty canonical string; an
 * invalid line keeps its text and reports the reason; a valid one
 * canonicalises. {@link #line()} hands the line back untouched in every case,
 * valid or not: parsing never rewrites a line, it reads one.
 */
public final class ListLine {

    /** The meta a line whose meta field never resolved carries: unspecified, not zero. */
    public static final int NO_META = -1;
    /** The wildcard meta, written explicitly as {@code :*}. */
    public static final int WILDCARD = -2;

    /** The prefix that makes a block line a whole ore group rather than one block. */
    public static final String ORE_PREFIX = "ore:";
    /** The prefix that makes an item line a fluid. */
    public static final String FLUID_PREFIX = "fluid:";
    /** The every-mob wildcard. */
    public static final String EVERY_MOB = "*";

    /** Which reader reads the line, and so which fields are worth filling. */
    public enum Kind {
        /** {@code id}, {@code id:meta} or {@code id:*}. */
        BLOCK,
        /** {@code ore:<name>} or a block line. */
        BLOCK_OR_ORE,
        /** Read as a block line. */
        BLOCK_NO_META,
        /** {@code fluid:<name>} or {@code id:meta}. */
        ITEM_OR_FLUID,
        /** {@code id} or {@code id:meta}. */
        ITEM,
        /** {@code modid:mobname} or a name with a weight after the last colon. */
        MOB,
        /** Read as one line, nothing split out. */
        ENCHANT,
        /** {@code id:meta=sprite}. */
        SPRITE_PAIR,
        /** {@code id:Ore:uses} or {@code id:Ore:uses:reach}, integers not required. */
        GRADE,
        /** The dimension id: an integer, or any other entry kept as-is. */
        DIMENSION,
        /** A ground family word, read as one line like {@link #TEXT}. */
        FAMILY,
        /** Any other list: one line, nothing split out. */
        TEXT
    }

    /**
     * Never null, since parse refuses a null kind.
     */
    public final Kind kind;
    /** The line exactly as given. */
    public final String raw;
    /** Whether an empty line: reads as nothing, canonical empty. */
    public final boolean blank;

    // The fields that resolved, by kind -- the rest are null or NO_META. None of
    // them is checked against the game.
    public final String id;
    /** {@link #NO_META} when the line names no meta; {@link #WILDCARD} for {@code :*}. */
    public final int meta;
    /** {@link #ORE_PREFIX} stripped, or null when the line is not an ore line. */
    public final String ore;
    /** {@link #FLUID_PREFIX} stripped, or null when the line is not a fluid line. */
    public final String fluid;
    /** The texture half of a sprite pair, or null. */
    public final String texture;
    /** The weight text as the line holds it, or null when the line names no weight. */
    public final String number;
    /** The weight as a number, or null for no weight and for an unreadable one. */
    public final Float weight;
    /** The grade's uses text as the line holds it, or null. Not required to be an integer. */
    public final String usesText;
    /**
     * The uses as an integer, or null when usesText is not one, in which case error holds
     * usesText.
     */
    public final Integer uses;
    /** The grade's reach text, or null when the line names no reach. */
    public final String reachText;
    /**
     * The reach as an integer, or null. An unreadable reach leaves error unset; only uses decides
     * whether a grade reads.
     */
    public final Integer reach;
    /** The parsed dimension id, never checked against a world's registration. */
    public final Integer dimension;

    /** Why an invalid line does not canonicalise, or null when it reads. */
    public final String error;

    /** Whether the line canonicalises. */
    public boolean reads() {
        return error == null;
    }

    /**
     * The line as canonical text: blank is empty, an invalid line is its trimmed
     * text, otherwise the fields put back in their grammar.
     */
    public String canonical() {
        if (blank) {
            return "";
        }
        if (error != null) {
            // An invalid line is handed back trimmed rather than rebuilt from its partial fields.
            return raw.trim();
        }
        switch (kind) {
            case BLOCK:
            case BLOCK_NO_META:
                return block(id, meta);
            case BLOCK_OR_ORE:
                return ore != null ? ORE_PREFIX + ore : block(id, meta);
            case ITEM_OR_FLUID:
                return fluid != null ? FLUID_PREFIX + fluid : block(id, meta);
            case ITEM:
                return block(id, meta);
            case MOB:
                return mob(id, number);
            case SPRITE_PAIR:
                return pair(block(id, meta), texture);
            case GRADE:
                return grade(id, ore, usesText, reachText);
            case DIMENSION:
                // An integer is written in its plain form, so "007" and "+7" both become "7".
                return dimension != null ? dimension.toString() : id;
            default:
                return id;
        }
    }

    /**
     * Fills only the shared fields; every kind-specific field stays null.
     */
    private static ListLine named(Kind kind, String raw, String id, int meta, String error) {
        return new ListLine(kind, raw, false, id, meta, null, null, null, null, null, null, null, null, null, null,
                error);
    }

    private ListLine(Kind kind, String raw, boolean blank, String id, int meta, String ore, String fluid,
            String texture, String number, Float weight, String usesText, Integer uses, String reachText,
            Integer reach, Integer dimension, String error) {
        this.kind = kind;
        this.raw = raw;
        this.blank = blank;
        this.id = id;
        this.meta = meta;
        this.ore = ore;
        this.fluid = fluid;
        this.texture = texture;
        this.number = number;
        this.weight = weight;
        this.usesText = usesText;
        this.uses = uses;
        this.reachText = reachText;
        this.reach = reach;
        this.dimension = dimension;
        this.error = error;
    }

    /** Parse one line as the given kind; a null line reads as blank. */
    public static ListLine parse(String line, Kind kind) {
        if (kind == null) {
            throw new IllegalArgumentException("a line is read as some kind of list");
        }
        String raw = line == null ? "" : line;
        String t = raw.trim();
        // A line of only whitespace is blank too, while raw keeps the spaces.
        if (t.isEmpty()) {
            return new ListLine(kind, raw, true, null, NO_META, null, null, null, null, null, null, null, null, null,
                    null, null);
        }
        switch (kind) {
            case BLOCK:
            case BLOCK_NO_META:
                return readBlock(kind, raw, t);
            case BLOCK_OR_ORE:
                // The prefix matches in any case but is written back lowercase, so "ORE:iron"
                // canonicalises to "ore:iron" and the group keeps its own case. "ore:" alone is
                // invalid, with the whole trimmed line as its error.
                if (t.regionMatches(true, 0, ORE_PREFIX, 0, ORE_PREFIX.length())) {
                    String group = t.substring(ORE_PREFIX.length());
                    return new ListLine(kind, raw, false, null, NO_META, group, null, null, null, null, null, null,
                            null, null, null, group.isEmpty() ? t : null);
                }
                return readBlock(kind, raw, t);
            case ITEM_OR_FLUID:
                // Works like the ore prefix: "FLUID:water" gives "fluid:water", and an empty name
                // is invalid.
                if (t.regionMatches(true, 0, FLUID_PREFIX, 0, FLUID_PREFIX.length())) {
                    String name = t.substring(FLUID_PREFIX.length());
                    return new ListLine(kind, raw, false, null, NO_META, null, name, null, null, null, null, null,
                            null, null, null, name.isEmpty() ? t : null);
                }
                return readItem(kind, raw, t);
            case ITEM:
                return readItem(kind, raw, t);
            case MOB:
                return readMob(raw, t);
            case SPRITE_PAIR:
                return readPair(raw);
            case GRADE:
                return readGrade(raw, t);
            case DIMENSION:
                return readDimension(raw, t);
            default:
                // TEXT and ENCHANT: one line, nothing split out, nothing to check.
                return named(kind, raw, t, NO_META, null);
        }
    }

    private static ListLine readBlock(Kind kind, String raw, String t) {
        int last = t.lastIndexOf(':');
        // Meta is split off only when the line has two or more colons. "minecraft:stone" is a bare
        // id, "minecraft:stone:3" has meta 3, and a single-colon line such as "stone:3" stays one
        // id.
        if (last > 0 && t.indexOf(':') != last) {
            String tail = t.substring(last + 1);
            String name = t.substring(0, last);
            if (EVERY_MOB.equals(tail)) {
                return named(kind, raw, name, WILDCARD, null);
            }
            Integer meta = whole(tail);
            // A tail that is not an integer, or is negative, makes the line invalid with the tail
            // as its error; the id still leaves the tail out.
            if (meta == null || meta < 0) {
                return named(kind, raw, name, NO_META, tail);
            }
            return named(kind, raw, name, meta, null);
        }
        return named(kind, raw, t, NO_META, null);
    }

    private static ListLine readItem(Kind kind, String raw, String t) {
        int last = t.lastIndexOf(':');
        // The same two-colon rule as blocks, but a tail that is not an integer is no error:
        // "mod:item:abc" is read whole as the id.
        if (last > 0 && t.indexOf(':') != last) {
            Integer meta = whole(t.substring(last + 1));
            if (meta != null) {
                if (meta < 0) {
                    // Negative meta is its own error, not "no meta".
                    return named(kind, raw, t.substring(0, last), NO_META, t.substring(last + 1));
                }
                return named(kind, raw, t.substring(0, last), meta, null);
            }
        }
        return named(kind, raw, t, NO_META, null);
    }

    private static ListLine readMob(String raw, String t) {
        // The weight is taken after the last colon, so "zombie:10" is zombie with weight 10 and
        // "minecraft:zombie:5" is minecraft:zombie with weight 5. A line starting with a colon is
        // read whole.
        int colon = t.lastIndexOf(':');
        if (colon > 0) {
            String name = t.substring(0, colon).trim();
            String written = t.substring(colon + 1);
            Float weight;
            try {
                // parseFloat also accepts forms such as "NaN", "1e3" and "2f"; canonical writes
                // the text as typed, not the parsed float.
                weight = Float.parseFloat(written);
            } catch (NumberFormatException notANumber) {
                weight = null;
            }
            if (weight == null && registryName(t)) {
                // A registry name such as modid:mobname carries its own colon:
                // the whole line is the id, with no weight.
                return named(Kind.MOB, raw, t, NO_META, null);
            }
            // A tail that is neither a number nor part of a registry name makes the line invalid
            // with the tail as its error, so "Zombie:x" fails because the uppercase letter breaks
            // the registry shape.
            return new ListLine(Kind.MOB, raw, false, name, NO_META, null, null, null, written, weight, null, null,
                    null, null, null, weight == null ? written : null);
        }
        return named(Kind.MOB, raw, t, NO_META, null);
    }

    /** Whether the line is {@code namespace:name}, the shape of a registry name. */
    static boolean registryName(String line) {
        // A lowercase namespace, then a name starting with a letter: "minecraft:zombie" matches,
        // while "Minecraft:zombie" and "mod:5" do not.
        return line.matches("[a-z0-9_.-]+:[a-z][a-z0-9_./-]*");
    }

    private static ListLine readPair(String raw) {
        // Read from raw and split at the first '=', so the texture path may hold further '='
        // signs; each half is trimmed.
        int split = raw.indexOf('=');
        if (split < 0) {
            // With no '=' there is no pair, and the whole trimmed line is both the id and the
            // error.
            return named(Kind.SPRITE_PAIR, raw, raw.trim(), NO_META, raw.trim());
        }
        String head = raw.substring(0, split).trim();
        String texture = raw.substring(split + 1).trim();
        String id = head;
        int meta = NO_META;
        // An empty half is an error, but the other half is still kept.
        String error = (head.isEmpty() || texture.isEmpty()) ? raw.trim() : null;
        int last = head.lastIndexOf(':');
        // The same two-colon rule as blocks; the id leaves the tail out even when the meta cannot
        // be read.
        if (last > 0 && head.indexOf(':') != last) {
            Integer written = whole(head.substring(last + 1));
            id = head.substring(0, last);
            if (written != null && written >= 0) {
                meta = written;
            } else if (error == null) {
                error = head.substring(last + 1);
            }
        }
        // Empty halves become null rather than "".
        return new ListLine(Kind.SPRITE_PAIR, raw, false, id.isEmpty() ? null : id, meta, null, null,
                texture.isEmpty() ? null : texture, null, null, null, null, null, null, null, error);
    }

    private static ListLine readGrade(String raw, String t) {
        // split with no limit drops trailing empty parts, so "a:b:5:" has three parts and reads,
        // while "a:b::" has two and does not.
        String[] parts = t.split(":");
        if (parts.length != 3 && parts.length != 4) {
            // A wrong part count is invalid, with the whole trimmed line as the error. A line of
            // nothing but colons splits to no parts and has no id.
            return named(Kind.GRADE, raw, parts.length > 0 ? parts[0].trim() : null, NO_META, t);
        }
        String usesText = parts[2].trim();
        Integer uses = whole(usesText);
        String reachText = parts.length == 4 ? parts[3].trim() : null;
        Integer reach = reachText == null ? null : whole(reachText);
        // Only uses decides validity; an empty ore or an unreadable reach still reads.
        return new ListLine(Kind.GRADE, raw, false, parts[0].trim(), NO_META, parts[1].trim(), null, null, null, null,
                usesText, uses, reachText, reach, null, uses == null ? usesText : null);
    }

    private static ListLine readDimension(String raw, String t) {
        Integer id = whole(t);
        if (id != null) {
            return new ListLine(Kind.DIMENSION, raw, false, null, NO_META, null, null, null, null, null, null, null,
                    null, null, id, null);
        }
        // A dimension that is not an integer is kept as text, not treated as an error.
        return named(Kind.DIMENSION, raw, t, NO_META, null);
    }

    /**
     * {@code text} read as an integer, or {@code null} when it is not one -- no
     * exception, so a reader treats a non-integer as a branch.
     */
    private static Integer whole(String text) {
        try {
            // parseInt accepts a leading sign but no spaces or decimals, and a value past the int
            // range also comes back as null.
            return Integer.parseInt(text);
        } catch (NumberFormatException notWhole) {
            return null;
        }
    }

    // -- asking it for what it holds -------------------------------------------------------

    /** The line, exactly as given -- even a broken one, for it never changes under reading. */
    public String line() {
        return raw;
    }

    /** The lowercased id, or null when the line has none. */
    public String lowerId() {
        // Locale.ROOT keeps lowercasing the same under every default locale, including Turkish,
        // where "I" would otherwise become a dotless i.
        return id == null ? null : id.toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return raw;
    }

    // -- writing them: the canonical form a field is given back in ---------------------------

    /**
     * A block line: {@code id}, {@code id:meta}, or {@code id:*}. Meta is written
     * explicitly when it is specified; a block with no meta is written bare.
     */
    public static String block(String id, int meta) {
        String name = id == null ? "" : id;
        // Checked before the meta >= 0 test, which would otherwise write the negative WILDCARD
        // bare.
        if (meta == WILDCARD) {
            return name + ":*";
        }
        // NO_META, and any other negative value, is written bare.
        return meta >= 0 ? name + ":" + meta : name;
    }

    /** A mob line: {@code name} or {@code name:weight}. */
    public static String mob(String name, String number) {
        String head = name == null ? "" : name;
        return number == null ? head : head + ":" + number;
    }

    /** A sprite pair: {@code id:meta=path}. */
    public static String pair(String block, String texture) {
        return (block == null ? "" : block) + "=" + (texture == null ? "" : texture);
    }

    /** A grade line: {@code name:ore:uses}, with {@code :reach} when there is one. */
    public static String grade(String name, String ore, String uses, String reach) {
        StringBuilder out = new StringBuilder();
        out.append(name == null ? "" : name)
                .append(':').append(ore == null ? "" : ore)
                .append(':').append(uses == null ? "" : uses);
        // A null reach leaves out the colon; an empty reach leaves a trailing colon.
        if (reach != null) {
            out.append(':').append(reach);
        }
        return out.toString();
    }

    /**
     * The line with its block id and meta changed -- the texture half of a
     * sprite line survives; every other kind becomes a plain block line.
     */
    public ListLine withBlock(String blockId, int blockMeta) {
        switch (kind) {
            case SPRITE_PAIR:
                // The result is reparsed, so its fields and error come from parse, just as for a
                // typed line.
                return parse(pair(block(blockId, blockMeta), texture), kind);
            default:
                return parse(block(blockId, blockMeta), kind);
        }
    }

    /** The sprite texture changed, the block half untouched. */
    public ListLine withTexture(String newTexture) {
        // head takes the block half from raw, so an unreadable block half is carried over
        // unchanged.
        return parse(pair(head(), newTexture), Kind.SPRITE_PAIR);
    }

    /** The mob weight changed, trimmed; null drops the weight. */
    public ListLine withNumber(String newNumber) {
        // Rebuilt from id, so a registry-name line such as "minecraft:zombie" given "5" becomes
        // "minecraft:zombie:5".
        return parse(mob(id, newNumber == null ? null : newNumber.trim()), Kind.MOB);
    }

    /** One subline of a grade changed, the others untouched. */
    public ListLine withOre(String newOre) {
        return parse(grade(id, newOre, usesText, reachText), Kind.GRADE);
    }

    /** Uses changed; an unreadable value is kept and reported as the error. */
    public ListLine withUses(String newUses) {
        return parse(grade(id, ore, newUses, reachText), Kind.GRADE);
    }

    /** Reach changed; blank drops it, an unreadable one is kept. */
    public ListLine withReach(String newReach) {
        // A blank reach becomes null, so grade writes no trailing colon.
        String reachPart = (newReach == null || newReach.trim().isEmpty()) ? null : newReach.trim();
        return parse(grade(id, ore, usesText, reachPart), Kind.GRADE);
    }

    private String head() {
        // Splits at the first '=', the same place readPair does.
        int split = raw.indexOf('=');
        return (split < 0 ? raw : raw.substring(0, split)).trim();
    }
}
