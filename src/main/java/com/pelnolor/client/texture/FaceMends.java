package com.pelnolor.client.texture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Per-face filings for sides 3 to 5, used where a state names its own texture for that
 * side; {@code own} holds, per state, a bit mask of those sides.
 */
public final class FaceMends<K, S> {

    /** The first side that may have a filing of its own. */
    static final int FIRST_OWN = 3;
    /** The last side that may have a filing of its own. */
    static final int LAST = 5;

    private final StateFiling<K, Integer> own;
    private final List<StateFiling<K, S>> faces;

    public FaceMends(StateFiling<K, Integer> own, List<StateFiling<K, S>> faces) {
        // Exactly three filings, for sides 3, 4 and 5 in that order.
        if (faces.size() != LAST - FIRST_OWN + 1) {
            throw new IllegalArgumentException("one filing per face 3 to 5");
        }
        this.own = own;
        // The list is copied, so later changes to the caller's list do not show here.
        this.faces = Collections.unmodifiableList(new ArrayList<>(faces));
    }

    public static <K, S> FaceMends<K, S> none() {
        var empty = new ArrayList<StateFiling<K, S>>();
        for (int face = FIRST_OWN; face <= LAST; face++) {
            empty.add(StateFiling.empty());
        }
        return new FaceMends<>(StateFiling.empty(), empty);
    }

    /**
     * The side's own filing where the state has one for that side, else {@code main}.
     *
     * @param main the answer for sides without a filing of their own
     */
    public S pick(K key, int meta, int side, S main) {
        if (side < FIRST_OWN || side > LAST) {
            return main;
        }
        var bits = own.get(key, meta);
        // The mask uses bits 3 to 5 (8, 16, 32); a side's own filing is consulted only when its
        // bit is set.
        if (bits != null && (bits & (1 << side)) != 0) {
            return faces.get(side - FIRST_OWN).get(key, meta);
        }
        return main;
    }

    public StateFiling<K, S> face(int side) {
        return faces.get(side - FIRST_OWN);
    }

    public StateFiling<K, Integer> own() {
        return own;
    }

    /**
     * Every state filed under any of the faces.
     */
    public int states() {
        // A state filed under two faces is counted twice.
        int count = 0;
        for (var each : faces) {
            count += each.states();
        }
        return count;
    }

    /**
     * A bit mask of the sides 3 to 5 whose name (at {@code names[side - 2]}) is present and
     * differs from the main name at {@code names[0]}.
     */
    public static int ownFaces(String[] names) {
        // Sides 3 to 5 read names[1] to names[3], so at least four names are needed. For {"a",
        // "a", "b", null} only side 4 differs, giving 16.
        if (names == null || names.length < LAST - 1 || names[0] == null) {
            return 0;
        }
        int bits = 0;
        for (int face = FIRST_OWN; face <= LAST; face++) {
            var name = names[face - 2];
            if (name != null && !name.equals(names[0])) {
                bits |= 1 << face;
            }
        }
        return bits;
    }

    /**
     * Tells whether the texture of a given name has holes.
     */
    public interface Holes {
        boolean holed(String name);
    }

    /**
     * Collects, per state, the sides with their own texture and which textures need a
     * filing, then builds the {@link FaceMends}.
     */
    public static final class Wanted<K> {

        public final StateFiling.Builder<K, Boolean> main = StateFiling.builder();
        private final StateFiling.Builder<K, Integer> own = StateFiling.builder();
        private final List<StateFiling.Builder<K, Boolean>> faces = new ArrayList<>();

        public Wanted() {
            for (int face = FIRST_OWN; face <= LAST; face++) {
                faces.add(StateFiling.builder());
            }
        }

        /**
         * Files a state once: its own sides, and each texture that draws itself or has holes.
         */
        public void want(K key, int meta, String[] names, boolean drawsItself, Holes holes) {
            // Only the first filing of a state counts. A call that files nothing (no own sides,
            // not drawn by itself, no holes) leaves the state open to a later call.
            if (key == null || names == null || own.has(key, meta) || main.has(key, meta)) {
                return;
            }
            int bits = ownFaces(names);
            if (bits != 0) {
                own.file(key, meta, bits);
            }
            // holes is consulted only when drawsItself is false, so it may be null only when every
            // call passes true.
            if (drawsItself || holes.holed(names[0])) {
                main.file(key, meta, Boolean.TRUE);
            }
            for (int face = FIRST_OWN; face <= LAST; face++) {
                if ((bits & (1 << face)) != 0
                        && (drawsItself || holes.holed(names[face - 2]))) {
                    faces.get(face - FIRST_OWN).file(key, meta, Boolean.TRUE);
                }
            }
        }

        public StateFiling.Builder<K, Boolean> face(int side) {
            return faces.get(side - FIRST_OWN);
        }

        /**
         * Every state wanted.
         */
        public int states() {
            // own is not counted; a state is counted once for each filing it is in.
            int count = main.states();
            for (var each : faces) {
                count += each.states();
            }
            return count;
        }

        public StateFiling<K, Integer> own() {
            return own.build();
        }

        /**
         * Meant to be called after every want call, since it builds from the builders as they
         * stand.
         */
        public FaceMends<K, Boolean> built() {
            var out = new ArrayList<StateFiling<K, Boolean>>();
            for (var each : faces) {
                out.add(each.build());
            }
            return new FaceMends<>(own.build(), out);
        }
    }

}
