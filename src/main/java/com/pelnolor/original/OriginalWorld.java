package com.pelnolor.original;

import com.pelnolor.surface.SurfaceFamily;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Changes every palette entry still carrying a "trmt:" name to its original block.
 *
 * <p>It is a pure function of the data it is given: no world, no registry, no game
 * types, so it runs headless over saved sections.
 *
 * <p>It also reports where the eroded surface blocks stood, with the family and step
 * each one stands for.
 *
 * <p>Block storage follows the Anvil saved format: a palette of distinct states and a
 * bit-packed index over 16x16x16 cubes, entries packed back to back in 64-bit words
 * with one word's spare bits left unused, and at least four bits per index.
 */
public final class OriginalWorld {

    /** The namespace carried by every block this mod adds and an original lacks. */
    public static final String NAMESPACE = "trmt:";

    /** The snapshot blocks this pass knows an original for. */
    public static final String GRASS = NAMESPACE + "eroded_grass_block";
    public static final String DIRT = NAMESPACE + "eroded_dirt";
    public static final String COARSE_DIRT = NAMESPACE + "eroded_coarse_dirt";
    public static final String SAND = NAMESPACE + "eroded_sand";

    /** Replaced like the others, but not reported as a surface. */
    public static final String ROOTED_DIRT = NAMESPACE + "eroded_rooted_dirt";

    /** Block positions in one section. */
    private static final int SQUARES = 4096;

    /**
     * One palette entry. The name is changed in place and the properties are
     * cleared when the entry is replaced.
     */
    public static final class Entry {
        public String name;
        /** Null is taken as an empty map. */
        public final Map<String, String> properties;

        public Entry(String name, Map<String, String> properties) {
            this.name = name;
            this.properties = properties == null ? new LinkedHashMap<>() : properties;
        }
    }

    /**
     * One section's blocks: its palette and the packed indices into it.
     */
    public static final class Section {
        public final int y;
        public final List<Entry> palette;
        public final long[] data;
        final Set<Integer> replaced = new LinkedHashSet<>();

        public Section(int y, List<Entry> palette, long[] data) {
            this.y = y;
            this.palette = palette;
            this.data = data;
        }

        public boolean replaced(int index) { return replaced.contains(index); }
    }

    /**
     * Where a snapshot surface block stands. {@code base} is the surface family it
     * stands for and {@code step} its erosion step.
     */
    public static final class Square {
        public final int x;
        /** Absolute block Y. */
        public final int y;
        public final int z;
        public final SurfaceFamily base;
        public final int step;

        Square(int x, int y, int z, SurfaceFamily base, int step) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.base = base;
            this.step = step;
        }

        @Override public String toString() { return x + "," + y + "," + z + " " + base + " " + step; }
    }

    /** What converting changed. */
    public static final class Result {
        static final Result NONE = new Result(false, new ArrayList<>(), new LinkedHashSet<>());

        /** Whether any palette entry was rewritten. */
        public final boolean changed;
        /** Where each snapshot surface block stands. */
        public final List<Square> squares;
        /** Names of ours that no replacement is known for. */
        public final Set<String> unknown;

        Result(boolean changed, List<Square> squares, Set<String> unknown) {
            this.changed = changed;
            this.squares = Collections.unmodifiableList(squares);
            this.unknown = Collections.unmodifiableSet(unknown);
        }
    }

    private OriginalWorld() {}

    /** True when any palette carries a block of ours and the pass has work to do. */
    public static boolean mentionsOriginal(List<Section> sections) {
        for (Section section : sections) {
            for (Entry entry : section.palette) {
                if (entry.name != null && entry.name.startsWith(NAMESPACE)) return true;
            }
        }
        return false;
    }

    /**
     * Restores the original blocks in every supplied section.
     *
     * @param dirtBecomesGrass true when the eroded dirts are to become grass blocks
     *                         rather than plain dirt
     */
    public static Result convert(List<Section> sections, boolean dirtBecomesGrass) {
        // When no palette holds a name of ours, the shared empty result is returned and no section
        // is touched.
        if (!mentionsOriginal(sections)) return Result.NONE;

        List<Square> squares = new ArrayList<>();
        Set<String> unknown = new LinkedHashSet<>();
        boolean changed = false;

        for (Section section : sections) {
            // Marks are keyed by palette index and read before the entry is renamed.
            Map<Integer, Square> marks = new LinkedHashMap<>();
            for (int index = 0; index < section.palette.size(); index++) {
                Entry entry = section.palette.get(index);
                if (entry.name == null || !entry.name.startsWith(NAMESPACE)) continue;

                // The mark must be read before replace renames the entry, because a renamed entry
                // no longer matches any of our names.
                Square mark = markOf(entry, dirtBecomesGrass);
                if (!replace(entry, dirtBecomesGrass)) {
                    // A failed replace leaves the name unchanged, so the reported name is still
                    // ours and that entry stays as it was.
                    unknown.add(entry.name);
                    continue;
                }
                section.replaced.add(index);
                changed = true;
                // Rooted dirt, and plain dirt at stage 0, are still replaced but give no mark.
                if (mark != null) marks.put(index, mark);
            }
            // A section with nothing to report skips decoding its packed data.
            if (marks.isEmpty()) continue;

            listSquares(section, marks, squares);
        }
        return new Result(changed, squares, unknown);
    }

    // ---- what each block means --------------------------------------------

    /**
     * The surface stage a block stands for, or null when the block is not a surface
     * at all. Read from the snapshot state, before the rename.
     */
    private static Square markOf(Entry entry, boolean dirtBecomesGrass) {
        String name = entry.name;

        if (GRASS.equals(name)) return new Square(0, 0, 0, SurfaceFamily.GRASS, stage(entry, 4));
        if (SAND.equals(name)) return new Square(0, 0, 0, SurfaceFamily.SAND, stage(entry, 4));

        // An eroded dirt continues the grass steps when it becomes grass; as plain dirt
        // its first stage is not a mark.
        if (DIRT.equals(name)) {
            int stage = stage(entry, 3);
            // Dirt stages 0 to 3 carry on after grass steps 0 to 4 as grass steps 5 to 8, so stage
            // 2 becomes step 7. Coarse dirt then takes step 9.
            if (dirtBecomesGrass) return new Square(0, 0, 0, SurfaceFamily.GRASS, 5 + stage);
            // As plain dirt, stages 1 to 3 become dirt steps 0 to 2, and coarse dirt becomes step
            // 3.
            return stage == 0 ? null
                          : new Square(0, 0, 0, SurfaceFamily.DIRT, stage - 1);
        }
        if (COARSE_DIRT.equals(name)) {
            if (dirtBecomesGrass) return new Square(0, 0, 0, SurfaceFamily.GRASS, 9);
            return new Square(0, 0, 0, SurfaceFamily.DIRT, 3);
        }
        return null; // rooted dirt and anything else we own: not a surface
    }

    /**
     * Renames the entry to the original and clears its properties. Returns false for
     * a name with no known original.
     */
    private static boolean replace(Entry entry, boolean dirtBecomesGrass) {
        String name = entry.name;
        boolean dirt = DIRT.equals(name) || COARSE_DIRT.equals(name);

        if (GRASS.equals(name) || (dirt && dirtBecomesGrass)) {
            entry.name = "minecraft:grass_block";
            entry.properties.clear();
            // The grass block always gets an explicit snowy=false in place of the snapshot
            // properties.
            entry.properties.put("snowy", "false");
            return true;
        }
        if (dirt) {
            entry.name = "minecraft:dirt";
            entry.properties.clear();
            return true;
        }
        if (SAND.equals(name)) {
            entry.name = "minecraft:sand";
            entry.properties.clear();
            return true;
        }
        if (ROOTED_DIRT.equals(name)) {
            entry.name = "minecraft:rooted_dirt";
            entry.properties.clear();
            return true;
        }
        return false;
    }

    /** The int stage the snapshot blocks carry, clamped to {@code last}. Absent or
     *  malformed both read as the first stage. */
    private static int stage(Entry entry, int last) {
        String raw = entry.properties.get("stage");
        if (raw == null) return 0;
        try {
            int value = Integer.parseInt(raw.trim());
            // With last 4, "7" reads as 4 and "-2" reads as 0.
            return value < 0 ? 0 : (value > last ? last : value);
        }
        catch (NumberFormatException notOne) { return 0; }
    }

    // ---- where each marked block stands ------------------------------------

    /**
     * Marked blocks from one section, as world squares, decoded as the game packs
     * them.
     */
    private static void listSquares(Section section, Map<Integer, Square> marks, List<Square> out) {
        // This must give the same width the data was packed with. The length check below rejects
        // other layouts.
        int bits = bitsFor(section.palette.size());
        if (bits == 0) { // one state: every position is index 0
            Square mark = marks.get(0);
            if (mark == null) return;
            // A single-state section of a marked block reports all 4096 positions.
            for (int position = 0; position < SQUARES; position++) out.add(at(section, position, mark));
            return;
        }

        // Entries never straddle words. For 5 bits, 12 fit per word and 4 bits go unused. That
        // needs 342 words, while 4 bits needs 256.
        int perLong = 64 / bits;
        int needed = (SQUARES + perLong - 1) / perLong;
        // The palette has already been renamed. Only the squares of this section are dropped.
        if (section.data == null || section.data.length != needed) return; // not a layout we can read

        long mask = (1L << bits) - 1L;
        for (int position = 0; position < SQUARES; position++) {
            long word = section.data[position / perLong];
            int index = (int) ((word >>> ((position % perLong) * bits)) & mask);
            // An index past the palette finds no mark and is ignored.
            Square mark = marks.get(index);
            if (mark != null) out.add(at(section, position, mark));
        }
    }

    /** One marked position, in world coordinates, from the section decode order
     *  (x low, then z, then y). */
    private static Square at(Section section, int position, Square mark) {
        // Only y is made absolute, while x and z stay 0 to 15 within the section. With section y
        // -4, position 300 gives x 12, z 2 and y -63.
        int x = position & 15;
        int z = (position >> 4) & 15;
        int y = section.y * 16 + (position >> 8);
        return new Square(x, y, z, mark.base, mark.step);
    }

    /**
     * Bits per palette index: zero for a single-entry palette, otherwise at least
     * four and never below the palette's own need.
     */
    static int bitsFor(int paletteSize) {
        if (paletteSize <= 1) return 0;
        // A palette of 17 needs 5 bits, while 16 or 2 entries give 4 bits after the minimum is
        // applied.
        int bits = 32 - Integer.numberOfLeadingZeros(paletteSize - 1);
        return bits < 4 ? 4 : bits;
    }
}
