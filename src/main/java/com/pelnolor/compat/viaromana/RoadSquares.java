package com.pelnolor.compat.viaromana;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The squares of the charted roads: the columns on the line between nodes,
 * and the columns on either side of it.
 *
 * <p>
 * Only a square within {@link #SLACK} blocks of the line's ground there counts.
 */
public final class RoadSquares {

    /** How far off the line's ground a square still counts as its road, in blocks. */
    static final int SLACK = 2;

    /** A column, packed; value: the line's ground there, first one found. */
    private final Map<Long, int[]> centre = new LinkedHashMap<>();

    /** The columns beside the line that are not on any line. */
    private final Map<Long, int[]> beside = new LinkedHashMap<>();

    /**
     * One column, packed: x in the high half, z in the low.
     *
     * @param x the column
     * @param z the column
     * @return the key
     */
    public static long column(int x, int z) {
        // z is masked so a negative z cannot set the high half. x = 1, z = -1 gives
        // 0x00000001_FFFFFFFF.
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    private static int xOf(long column) {
        // The arithmetic shift gives back x with its sign.
        return (int) (column >> 32);
    }

    private static int zOf(long column) {
        // The low 32 bits, cast back, give z with its sign.
        return (int) column;
    }

    /**
     * Lays one road line, sampled once per column along its longer axis, with
     * a shoulder on each side.
     *
     * @param ax the line, one end
     * @param ay the line, one end
     * @param az the line, one end
     * @param bx the line, the other end
     * @param by the line, the other end
     * @param bz the line, the other end
     */
    public void addSegment(int ax, int ay, int az, int bx, int by, int bz) {
        int dx = bx - ax;
        int dy = by - ay;
        int dz = bz - az;
        // Steps follow the longer horizontal axis, so each column along it is hit once. y is not
        // counted, so a steep line's ground jumps between columns.
        int steps = Math.max(Math.abs(dx), Math.abs(dz));
        // The shoulders sit across the line's main direction.
        boolean alongX = Math.abs(dx) >= Math.abs(dz);
        for (int i = 0; i <= steps; ++i) {
            // A link whose ends share a column lays that one column, using a's height.
            double t = steps == 0 ? 0 : (double) i / steps;
            int x = ax + (int) Math.round(dx * t);
            int z = az + (int) Math.round(dz * t);
            // The ground is one below the interpolated height. From (0,64,0) to (4,68,2), at i =
            // 2: t = 0.5, x = 2, z = 1, ground = 65.
            int ground = ay + (int) Math.round(dy * t) - 1;
            long here = column(x, z);
            // The first line through a column fixes its ground. Later lines crossing it keep that
            // value.
            if (!centre.containsKey(here)) {
                centre.put(here, new int[] {ground});
            }
            // Being on a line wins over being beside one.
            beside.remove(here);
            for (int side = -1; side <= 1; side += 2) {
                // For a line along x at (5, z), the shoulders are (5, z-1) and (5, z+1).
                long next = alongX ? column(x, z + side) : column(x + side, z);
                // A shoulder never replaces a line column or an earlier shoulder.
                if (!centre.containsKey(next) && !beside.containsKey(next)) {
                    beside.put(next, new int[] {ground});
                }
            }
        }
    }

    /**
     * @return whether no line was laid
     */
    public boolean isEmpty() {
        // Every segment lays at least one line column, so beside cannot hold squares while centre
        // is empty.
        return centre.isEmpty();
    }

    /**
     * Whether the square sits on a charted line, near enough its ground.
     *
     * @param x the square
     * @param y the square
     * @param z the square
     * @return whether it is on the line
     */
    public boolean onLine(int x, int y, int z) {
        int[] ground = centre.get(column(x, z));
        // With SLACK 2, ground 64 accepts y from 62 to 66.
        return ground != null && Math.abs(y - ground[0]) <= SLACK;
    }

    /**
     * Whether the square is on the line or beside it, near enough its ground.
     *
     * @param x the square
     * @param y the square
     * @param z the square
     * @return whether it is road
     */
    public boolean onRoad(int x, int y, int z) {
        if (onLine(x, y, z)) {
            return true;
        }
        int[] ground = beside.get(column(x, z));
        return ground != null && Math.abs(y - ground[0]) <= SLACK;
    }

    /**
     * The pace at this square: the charted pace on the road, 1 off it.
     *
     * @param x the square
     * @param y the square
     * @param z the square
     * @param charted the pace on the road
     * @return the pace
     */
    public double paceAt(int x, int y, int z, double charted) {
        return onRoad(x, y, z) ? charted : 1.0;
    }

    /**
     * The squares of the line itself, each {@code {x, y of its ground, z}}.
     *
     * @return those squares
     */
    public List<int[]> line() {
        return squares(centre);
    }

    /**
     * The squares beside the line, each {@code {x, y of its ground, z}}.
     *
     * @return those squares
     */
    public List<int[]> besideLine() {
        return squares(beside);
    }

    private static List<int[]> squares(Map<Long, int[]> from) {
        List<int[]> out = new java.util.ArrayList<>(from.size());
        for (Map.Entry<Long, int[]> each : from.entrySet()) {
            long at = each.getKey();
            // Each call builds fresh arrays, so callers may change them without touching the maps.
            out.add(new int[] {xOf(at), each.getValue()[0], zOf(at)});
        }
        return java.util.Collections.unmodifiableList(out);
    }
}
