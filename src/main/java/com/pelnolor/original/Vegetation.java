package com.pelnolor.original;

import java.util.Locale;

/** The original mod's plant list, and the names each edition of the game gives those plants. */
public final class Vegetation {
    /** The original's eighteen plants, in its own order and spelling. */
    private static final String[] ORIGINAL = {
        "grass", "fern", "tall_grass", "large_fern", "dead_bush",
        "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet",
        "red_tulip", "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy",
        "cornflower", "lily_of_the_valley", "sunflower"
    };

    /**
     * Edition 26.3's block for each plant, index for index; null where it has none. Grass is
     * short_grass here, and this edition has no cornflower or lily of the valley.
     */
    private static final String[] EDITION_26_3 = {
        "minecraft:short_grass", "minecraft:fern", "minecraft:tall_grass", "minecraft:large_fern", "minecraft:dead_bush",
        "minecraft:dandelion", "minecraft:poppy", "minecraft:blue_orchid", "minecraft:allium", "minecraft:azure_bluet",
        "minecraft:red_tulip", "minecraft:orange_tulip", "minecraft:white_tulip", "minecraft:pink_tulip", "minecraft:oxeye_daisy",
        null, null, "minecraft:sunflower"
    };

    private Vegetation() { }

    /** The original's default plant list, as a fresh copy. */
    public static String[] original() { return ORIGINAL.clone(); }

    /**
     * An edition's block ids, index-aligned with {@link #original()}, null where the edition lacks the
     * plant; a fresh copy.
     *
     * @throws IllegalArgumentException for an edition whose names are not known
     */
    public static String[] row(String edition) {
        if ("26.3".equals(edition)) return EDITION_26_3.clone();
        throw new IllegalArgumentException("no plant names for edition " + edition);
    }

    /**
     * An edition's block id for a plant named in the original's spelling or in the edition's own,
     * with or without the minecraft namespace; null when the edition has no such plant.
     */
    public static String inEdition(String edition, String name) {
        String[] row = row(edition);
        String plain = normalise(name);
        if (plain == null) return null;
        for (int i = 0; i < ORIGINAL.length; i++) {
            // The original's spelling first: its grass is this edition's short_grass.
            if (ORIGINAL[i].equals(plain)) return row[i];
        }
        for (String ours : row) {
            if (ours != null && ours.equals("minecraft:" + plain)) return ours;
        }
        return null;
    }

    /**
     * A plant name as it is matched and reported: trimmed, lower case, spaces as underscores, without
     * the minecraft namespace; null for a blank name, which there is nothing to say about.
     */
    public static String normalise(String name) {
        if (name == null) return null;
        // " Minecraft:Oxeye Daisy" gives "oxeye_daisy".
        String plain = name.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        if (plain.startsWith("minecraft:")) plain = plain.substring("minecraft:".length());
        return plain.isEmpty() ? null : plain;
    }
}
