package com.pelnolor.apihost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The pure geometry of a maintained wear render: the unit cube with boxes cut out of it, and the
 * visible faces of what remains.
 *
 * <p>The records stay separate on purpose. Each box carries the wear stage it came from, and the
 * faces are decomposed over grid cells that keep the origin of every cut crossed, so touching
 * boxes of different stages keep their step instead of merging into one flat front.
 */
public final class WearCuts {

    /** The up to sixteen boxes; past that cutting refuses. */
    public static final int MOST_BOXES = 16;
    public static final int DOWN = 0;
    public static final int UP = 1;
    public static final int NORTH = 2;
    public static final int SOUTH = 3;
    public static final int WEST = 4;
    public static final int EAST = 5;

    /** "Nothing was cut" is six of these. */
    private static final List<Face> WHOLE = Collections.unmodifiableList(Arrays.asList(
            new Face(0, 0, 0, 0, 1, 0, 1, true, -1),
            new Face(1, 0, 1, 0, 1, 1, 1, true, -1),
            new Face(2, 0, 0, 0, 1, 1, 0, true, -1),
            new Face(3, 0, 0, 1, 1, 1, 1, true, -1),
            new Face(4, 0, 0, 0, 0, 1, 1, true, -1),
            new Face(5, 1, 0, 0, 1, 1, 1, true, -1)));

    /**
     * One exposed face: an axis aligned rectangle on a plane of the unit cube.
     */
    public static final class Face {
        /** 0 down, 1 up, 2 north (-z), 3 south (+z), 4 west (-x), 5 east (+x). */
        public final int face;
        public final float x0, y0, z0;
        public final float x1, y1, z1;
        /** The boundary of the whole mass, not a face against a cut. */
        public final boolean outer;
        /** The wear stage of the cut it faces, -1 for the outer boundary. */
        public final int stage;

        Face(int face, float x0, float y0, float z0, float x1, float y1, float z1,
             boolean outer, int stage) {
            this.face = face;
            this.x0 = x0;
            this.y0 = y0;
            this.z0 = z0;
            this.x1 = x1;
            this.y1 = y1;
            this.z1 = z1;
            this.outer = outer;
            this.stage = stage;
        }

        /** This face's area: 1.0 is a whole unit face. */
        public float area() {
            float du = x1 - x0;
            float dv = y1 - y0;
            float dw = z1 - z0;
            if (face == DOWN || face == UP) return du * dw;       // horizontal: x by z
            if (face == NORTH || face == SOUTH) return du * dv;  // wall:       x by y
            return dv * dw;                                       // wall:       y by z
        }

        @Override
        public String toString() {
            return "face " + face
                    + " [" + x0 + "," + y0 + "," + z0 + " - " + x1 + "," + y1 + "," + z1 + "]"
                    + (outer ? " outer" : " stage " + stage);
        }
    }

    private final List<float[]> boxes = new ArrayList<float[]>();
    /** The wear stage each accepted box came from, parallel to {@code boxes} by index. */
    private final List<Integer> stages = new ArrayList<Integer>();
    private int refused;

    /** Cut one box, in unit coordinates, in any order on each axis; coordinates are clamped to the
     *  cube, and a box with no volume or a NaN or infinite coordinate removes nothing. Returns false
     *  once sixteen boxes are in, leaving what is there.
     *
     *  {@code stage} is the wear stage this box belongs to. Faces against boxes of the same stage
     *  join into one wall; faces against boxes of different stages stay apart. */
    public boolean cut(float x0, float y0, float z0, float x1, float y1, float z1, int stage) {
        // Only refusals for the cap are counted; a NaN or empty box also returns false but leaves
        // refused unchanged.
        if (boxes.size() >= MOST_BOXES) {
            refused++;
            return false;
        }
        // A box is the two corners in any order: sort each axis, then clamp each.
        float[] b = new float[] {
                clamp(Math.min(x0, x1)), clamp(Math.min(y0, y1)), clamp(Math.min(z0, z1)),
                clamp(Math.max(x0, x1)), clamp(Math.max(y0, y1)), clamp(Math.max(z0, z1))
        };
        // Math.min and Math.max pass NaN through, and clamp turns an infinite coordinate into NaN,
        // so one such input fails here.
        for (float v : b) if (Float.isNaN(v)) return false; // a NaN coordinate cuts nothing
        // Checked after clamping, so a box wholly outside the cube counts as empty; x from 1.5 to
        // 2 clamps to 1 to 1.
        if (b[3] <= b[0] || b[4] <= b[1] || b[5] <= b[2]) return false; // empty removes nothing
        boxes.add(b);
        // Added together with the box so index i of stages is always box i's stage.
        stages.add(Integer.valueOf(stage));
        return true;
    }

    /** Boxes accepted. */
    public int count() {
        return boxes.size();
    }

    /** Boxes refused because the sixteen were already in. */
    public int refused() {
        return refused;
    }

    private static float clamp(float v) {
        if (Float.isNaN(v) || Float.isInfinite(v)) return Float.NaN;
        // Negative zero falls in v <= 0f and comes back as 0f, so the edges and the binary search
        // never see two zeros. Example: -0.2 gives 0, 1.3 gives 1.
        return v <= 0f ? 0f : (v > 1f ? 1f : v);
    }

    /**
     * The visible faces of unit cube minus the cuts.
     *
     * <p>On each axis the cube is cut into slabs by the box edges on that axis, into a grid by
     * those edges on the other two; every grid cell is cut or solid, and a box, with its edges
     * among the grid's, fills a box of cells. A face is exposed where a solid cell meets a cut
     * cell or where a solid cell meets the outside. Equal neighbouring exposed cells of one slice
     * are merged greedily into rectangles.
     */
    public List<Face> faces() {
        // The same shared unmodifiable list each time; callers cannot change it.
        if (boxes.isEmpty()) return WHOLE;

        // One box from x 0.25 to 0.5 gives x edges {0, 0.25, 0.5, 1}, so nx is 3 slabs.
        float[][] e = new float[][] { edges(0), edges(1), edges(2) };
        int nx = e[0].length - 1;
        int ny = e[1].length - 1;
        int nz = e[2].length - 1;

        // Each box gets the wear stage it belongs to and a class: the first box of that stage.
        // Faces against boxes of one class merge; across classes they stay apart.
        int[] mark = new int[boxes.size()];
        int[] cls = new int[boxes.size()];
        for (int i = 0; i < boxes.size(); i++) {
            int s = stages.get(i).intValue();
            mark[i] = s;            // the box's stage
            cls[i] = i;             // its own class unless an earlier box has the same stage
            // Boxes with stages [2, 3, 2] get classes [0, 1, 0].
            for (int j = 0; j < i; j++) {
                if (mark[j] == mark[i]) { cls[i] = j; break; }
            }
        }

        // Cell (x, y, z) sits at (x * ny + y) * nz + z. At most 16 boxes give at most 33 edges and
        // 32 cells per axis.
        byte[] cut = new byte[nx * ny * nz];
        for (int b = 0; b < boxes.size(); b++) {
            float[] r = boxes.get(b);
            // Every box coordinate went into edges unchanged, so each lookup is an exact match.
            int x0 = index(e[0], r[0]), x1 = index(e[0], r[3]);
            int y0 = index(e[1], r[1]), y1 = index(e[1], r[4]);
            int z0 = index(e[2], r[2]), z1 = index(e[2], r[5]);
            // The cap of sixteen keeps b + 1 within a byte. Where boxes overlap, the later box
            // overwrites the cell.
            byte m = (byte) (b + 1); // box index + 1, so 0 stays "solid" and the box carries back
            for (int x = x0; x < x1; x++) {
                for (int y = y0; y < y1; y++) {
                    int row = (x * ny + y) * nz;
                    for (int z = z0; z < z1; z++) cut[row + z] = m;
                }
            }
        }

        List<Face> out = new ArrayList<Face>();
        int[] dims = new int[] { nx, ny, nz };
        for (int face = 0; face <= 5; face++) {
            sweep(out, face, cut, dims, e, mark, cls);
        }
        return Collections.unmodifiableList(out);
    }

    /** The axis a face is perpendicular to. */
    private static int axisOf(int face) {
        return face <= 1 ? 1 : (face <= 3 ? 2 : 0); // 0,1 on y; 2,3 on z; 4,5 on x
    }

    /** Every exposed face of one direction: the slices perpendicular to it, each a 2D grid of
     *  solid cells against what lies beyond them, meshed into rectangles. */
    private static void sweep(List<Face> out, int face, byte[] cut, int[] dims,
                              float[][] e, int[] mark, int[] cls) {
        int a = axisOf(face);
        // Odd faces (UP, SOUTH, EAST) look toward the higher index on their axis.
        boolean up = (face & 1) == 1;
        // u and v are the other two axes in increasing order: x gives y,z; y gives x,z; z gives
        // x,y.
        int u = a == 0 ? 1 : 0;
        int v = a == 2 ? 1 : 2;
        int nu = dims[u], nv = dims[v];
        // Every cell is rewritten for each slice before meshing, so g needs no clearing between
        // slices.
        int[] g = new int[nu * nv];        // 0 = not exposed, 1 = outer, else 2 + class of the cut faced
        int[] idx = new int[3];
        for (int s = 0; s < dims[a]; s++) {
            boolean any = false;
            for (int i = 0; i < nu; i++) {
                for (int j = 0; j < nv; j++) {
                    idx[a] = s;
                    idx[u] = i;
                    idx[v] = j;
                    int h = 0;
                    // Only a solid cell shows a face; a cut cell exposes nothing of its own.
                    if (cut[(idx[0] * dims[1] + idx[1]) * dims[2] + idx[2]] == 0) {
                        idx[a] = up ? s + 1 : s - 1;
                        if (idx[a] < 0 || idx[a] >= dims[a]) {
                            h = 1;          // the cube's own wall: the outer boundary
                        } else {
                            byte there = cut[(idx[0] * dims[1] + idx[1]) * dims[2] + idx[2]];
                            // Keying by class instead of box lets touching boxes of one stage
                            // share a value and merge, while 0 and 1 stay free.
                            if (there != 0) h = 2 + cls[there - 1]; // faces a cut, keyed by its class
                        }
                    }
                    g[i * nv + j] = h;
                    if (h != 0) any = true;
                }
            }
            // A slice with nothing exposed is skipped before any meshing.
            if (!any) continue;
            // The face's plane in the cube.
            float c = up ? e[a][s + 1] : e[a][s];
            for (int i = 0; i < nu; i++) {
                for (int j = 0; j < nv; j++) {
                    int h = g[i * nv + j];
                    if (h == 0) continue;
                    // w and k are exclusive ends, so the rectangle covers cells i to k-1 by j to
                    // w-1.
                    int w = j + 1;      // extend the row while it continues
                    while (w < nv && g[i * nv + w] == h) w++;
                    int k = i + 1;      // then every later row matching the whole width
                    outer:
                    while (k < nu) {
                        for (int b = j; b < w; b++) if (g[k * nv + b] != h) break outer;
                        k++;
                    }
                    // Zeroing the covered cells keeps them out of any later rectangle.
                    for (int cx = i; cx < k; cx++) {
                        for (int cy = j; cy < w; cy++) g[cx * nv + cy] = 0;
                    }
                    float[] p0 = new float[3], p1 = new float[3];
                    p0[a] = c; p1[a] = c;
                    // The far corner is the edge after the last covered cell.
                    p0[u] = e[u][i]; p1[u] = e[u][k];
                    p0[v] = e[v][j]; p1[v] = e[v][w];
                    // The outer boundary has no stage; a face against a cut carries the cut's stage.
                    boolean outer = h == 1;
                    out.add(new Face(face, p0[0], p0[1], p0[2], p1[0], p1[1], p1[2],
                            outer, outer ? -1 : mark[h - 2]));
                }
            }
        }
    }

    /** The sorted distinct edge values of one axis: the cube's two walls and every box edge. */
    private float[] edges(int axis) {
        // Room for both walls plus two edges per box, before duplicates are dropped.
        float[] tmp = new float[2 + boxes.size() * 2];
        tmp[0] = 0f;
        tmp[1] = 1f;
        int n = 2;
        for (float[] b : boxes) {
            tmp[n++] = b[axis];
            tmp[n++] = b[axis + 3];
        }
        Arrays.sort(tmp, 0, n);
        int distinct = 0;
        for (int i = 0; i < n; i++) {
            // The values are sorted, so comparing with the last kept value removes every
            // duplicate.
            if (distinct == 0 || tmp[i] != tmp[distinct - 1]) tmp[distinct++] = tmp[i];
        }
        return Arrays.copyOf(tmp, distinct);
    }

    /** The index of a value that is one of the edges. */
    private static int index(float[] edges, float value) {
        // A negative result would mean the value is not an edge; faces() only passes coordinates
        // of boxes that built the edges.
        return Arrays.binarySearch(edges, value);
    }
}
