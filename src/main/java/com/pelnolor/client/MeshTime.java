package com.pelnolor.client;

import com.pelnolor.ModsPresent;
import com.pelnolor.client.render.GhostHide;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ViewArea;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.chunk.SectionMesh;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Times how long the renderer takes to rebuild the meshes of the sections around the
 * player: each round marks every section dirty and waits for frames in which the
 * renderer reports them built.
 */
public final class MeshTime {

    /**
     * Name of the system property that hide() reads.
     */
    public static final String HIDE = "trmt.gf1.hide";

    /** The rounds whose times are kept, after the warm-up. */
    static final int ROUNDS = 20;
    /** The rounds run first and never kept. */
    static final int WARM_UP = 3;

    /** How long one round may take before the walk gives up on it. */
    static final long CAP_NANOS = 20_000_000_000L;

    /** How long the walk waits without a frame before it gives up. */
    static final long NO_FRAME_NANOS = 10_000_000_000L;

    /** Frames after a mark before the build is looked at, and built frames in a row
     *  a round needs before it is judged. */
    static final int FRAMES_FIRST = 2;
    static final int DONE_FRAMES = 3;

    /** How long the first round must run, when each section is asked, before it may end. */
    static final long SETTLE_NANOS = 2_000_000_000L;

    /** Tenths of the sections that must have been rebuilt for a measure to count. */
    static final int KEPT_TENTHS = 9;

    /**
     * DONE and FAILED are end states: frame(), watch() and stop() all do nothing once the stage
     * has left TIMING.
     */
    enum Stage {
        /** No measurement has been asked for. */
        IDLE,
        /** Taking rounds: each one is a mark of every section and a timer over the
         *  wait for the renderer to have built it. */
        TIMING,
        /**
         * Reached after WARM_UP + ROUNDS rounds, 23 in all.
         */
        DONE,
        FAILED
    }

    /**
     * Volatile because watch() and the callers read it off the frame's thread.
     */
    private static volatile Stage stage = Stage.IDLE;

    /** The packed positions of the sections being timed. */
    private static long[] keys = new long[0];
    /** The renderer's section for each key, when each section can be asked. */
    private static Object[] held;
    /** Each held section's mesh as it was when last marked. */
    private static Object[] heldCompiled;
    /** Whether each held section's mesh is compared to see it rebuilt. */
    private static boolean perSection;
    /**
     * Captured at start so built() does not look for OptiFine on every frame.
     */
    private static boolean optiFine;
    private static int round;
    private static long markedAt;
    private static int framesSince;
    private static int doneFrames;
    private static long firstDoneAt;

    /** Why the walk stopped, when it failed. */
    private static volatile String failure;

    /**
     * Indexed by round minus WARM_UP; only a walk that reaches DONE has written every slot.
     */
    private static final long[] TIMED = new long[ROUNDS];

    /** Sections the first round found not rebuilt and dropped. */
    private static int sectionsLeftOut;

    /** How many sections out from the player's column the yard reaches. */
    static final int REACH = 8;

    private MeshTime() {}

    /** Whether the ghost hide is switched on for this renderer. */
    public static String hide() {
        final boolean on = GhostHide.switchedOn(System.getProperty(HIDE))
                && GhostHide.forSeat(seat());
        return on ? "on" : "off";
    }

    /** The line the walk prints with its result. */
    static String line(final String seat, final String hide, final int sections, final int rounds,
                       final double medianMs, final double p90Ms, final String faces) {
        return String.format(Locale.ROOT,
                "Spike walk: meshtime - renderer=%s hide=%s sections=%d rounds=%d median=%.1f p90=%.1f faces=%s",
                seat, hide, sections, rounds, medianMs, p90Ms, faces);
    }

    /** The median of the first {@code count} times, in milliseconds. */
    static double medianMs(final long[] nanos, final int count) {
        final long[] sorted = Arrays.copyOf(nanos, count);
        Arrays.sort(sorted);
        if (count == 0) return 0.0;
        if (count % 2 == 1) return sorted[count / 2] / 1_000_000.0;
        // Dividing by 2,000,000 both averages the two middle times and turns nanoseconds into
        // milliseconds. With 4 times the result is (sorted[1] + sorted[2]) / 2.
        return (sorted[(count / 2) - 1] + sorted[count / 2]) / 2_000_000.0;
    }

    /** The nearest-rank 90th percentile of the first {@code count} times, in milliseconds. */
    static double p90Ms(final long[] nanos, final int count) {
        final long[] sorted = Arrays.copyOf(nanos, count);
        Arrays.sort(sorted);
        if (count == 0) return 0.0;
        // With 20 times the rank is 18, so sorted[17] is returned; with 1 time it is sorted[0].
        final int rank = (int) Math.ceil(0.9 * count);
        return sorted[Math.max(0, rank - 1)] / 1_000_000.0;
    }

    /**
     * Names the mesh renderer in use, with any shader mod after it.
     */
    public static String seat() {
        final StringBuilder seat = new StringBuilder();
        // The first match wins, so only one renderer is named even when several of these mods are
        // loaded.
        if (optiFineHere()) seat.append("optifine");
        else if (ModsPresent.has("canvas")) seat.append("canvas");
        else if (ModsPresent.has("embeddium")) seat.append("embeddium");
        else if (ModsPresent.has("rubidium")) seat.append("rubidium");
        else if (ModsPresent.has("sodium")) seat.append("sodium");
        else seat.append("vanilla");
        if (ModsPresent.has("oculus")) seat.append("+oculus");
        else if (ModsPresent.has("iris")) seat.append("+iris");
        return seat.toString();
    }

    /** Whether the renderer keeps vanilla's render sections. */
    private static boolean vanillaSections(final String seat) {
        // startsWith, since the seat may carry a shader suffix such as "+iris".
        return seat.startsWith("vanilla") || seat.startsWith("optifine");
    }

    /** Why this renderer's rebuild cannot be timed, or null when it can. */
    static String unmeasurable(final Minecraft client) {
        // Without that count built() never sees an empty queue under OptiFine, so every round
        // would run to the cap.
        if (optiFineHere() && optiFineCount(client) == null)
            return "OptiFine is here and its own count of chunks to update cannot be asked, so a rebuild's end cannot be seen";
        return null;
    }

    /** Starts timing rebuilds of the given sections. */
    static void start(final Minecraft client, final long[] sections) {
        // Cloned because finishRound compacts keys in place and must not change the caller's
        // array.
        keys = sections.clone();
        final String seat = seat();
        optiFine = optiFineHere();
        perSection = false;
        held = null;
        heldCompiled = null;
        if (vanillaSections(seat)) {
            final Object[] found = vanillaSectionsFor(client, keys);
            if (found != null) {
                held = found;
                heldCompiled = new Object[keys.length];
                perSection = true;
            }
        }
        round = 0;
        markedAt = 0L;
        sectionsLeftOut = 0;
        failure = null;
        // Fresh so watch() does not stop the walk on the time left by an earlier one.
        lastFrameAt = System.nanoTime();
        // Written last: a thread that reads the volatile stage as TIMING also sees the fields set
        // above.
        stage = Stage.TIMING;
    }

    static Stage stage() {
        return stage;
    }

    static String failure() {
        return failure;
    }

    static int sections() {
        return keys.length;
    }

    static int leftOut() {
        return sectionsLeftOut;
    }

    static boolean askedOfEachSection() {
        return perSection;
    }

    static long[] timed() {
        return TIMED.clone();
    }

    /** Stops the walk when no frame has been drawn for too long. */
    static void watch() {
        if (stage != Stage.TIMING) return;
        // Runs on another thread, so a frozen frame loop is still noticed.
        if (System.nanoTime() - lastFrameAt > NO_FRAME_NANOS)
            stop("no frame was drawn for " + (NO_FRAME_NANOS / 1_000_000_000L)
                    + " seconds while a rebuild was timed");
    }

    /** Ends the walk with the words that say why. */
    static void stop(final String why) {
        // Only the first reason is kept; a walk that already ended is left as it is.
        if (stage != Stage.TIMING) return;
        failure = why;
        stage = Stage.FAILED;
    }

    /** When a frame was last drawn; the watcher reads it on another thread. */
    private static volatile long lastFrameAt;

    /** Called once per drawn frame while the walk runs. */
    static void frame() {
        if (stage != Stage.TIMING) return;
        final Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.levelRenderer == null) {
            stop("the world went away while a rebuild was timed");
            return;
        }
        final long now = System.nanoTime();
        lastFrameAt = now;

        // markedAt of 0 means this round has not marked yet; finishRound sets it back to 0 to
        // start the next one.
        if (markedAt == 0L) {
            // A round starts by marking every section; the frames after it wait for the build.
            mark(client);
            markedAt = now;
            framesSince = 0;
            doneFrames = 0;
            return;
        }

        framesSince++;
        // Any frame that is too early or not built resets the run, so the DONE_FRAMES built frames
        // must come in a row.
        if (framesSince < FRAMES_FIRST || !built(client)) {
            doneFrames = 0;
            // The cap is checked only on frames that are not built, since a round that is built
            // ends on its own.
            if (now - markedAt > CAP_NANOS) {
                stop("round " + (round + 1) + " of " + (WARM_UP + ROUNDS)
                        + " had not finished building its " + keys.length + " sections after "
                        + (CAP_NANOS / 1_000_000_000L) + " seconds");
            }
            return;
        }

        // The time kept runs to the first built frame, not to the frame that judges it. Marked at
        // 0 ms, first built at 40 ms and judged two frames later, the round took 40 ms.
        if (doneFrames++ == 0) firstDoneAt = now;
        if (roundJudged(round, perSection, doneFrames, now - markedAt)) finishRound(firstDoneAt - markedAt);
    }

    /**
     * Whether a round with this many built frames in a row may end. When each section
     * is asked, the first round must also have run for {@link #SETTLE_NANOS}.
     */
    static boolean roundJudged(final int round, final boolean perSection, final int doneFrames,
                               final long sinceMark) {
        if (doneFrames < DONE_FRAMES) return false;
        // Round 0 cannot compare meshes in built(), so with per-section asking it also waits
        // SETTLE_NANOS before the queue alone is believed.
        return round > 0 || !perSection || sinceMark >= SETTLE_NANOS;
    }

    /** Whether {@code kept} is at least nine tenths of a non-zero {@code total}. */
    static boolean keptEnough(final int kept, final int total) {
        // Multiplied in long so large counts cannot overflow int. With a total of 50, 45 kept
        // passes and 44 fails (440 < 450).
        return total > 0 && kept * 10L >= total * (long) KEPT_TENTHS;
    }

    /** Records a round's time and readies the next, or ends the walk. */
    private static void finishRound(final long took) {
        // Round 0 is a warm-up round, so the extra time it spends settling is never kept.
        if (round == 0 && perSection) {
            // The first round keeps only the sections whose mesh the renderer replaced.
            int kept = 0;
            for (int i = 0; i < keys.length; i++) {
                // Compared by identity: a rebuilt section holds a different mesh object than the
                // one noted at the mark.
                if (compiledOf(held[i]) != heldCompiled[i]) {
                    keys[kept] = keys[i];
                    held[kept] = held[i];
                    kept++;
                }
            }
            sectionsLeftOut = keys.length - kept;
            keys = Arrays.copyOf(keys, kept);
            held = Arrays.copyOf(held, kept);
            // A fresh array, since mark() fills it again before the next round's compare.
            heldCompiled = new Object[kept];
            // Judged against the count before any section was dropped.
            if (!keptEnough(kept, kept + sectionsLeftOut)) {
                stop(kept == 0
                        ? "the renderer rebuilt none of the " + sectionsLeftOut + " sections from this camera"
                        : "the renderer rebuilt only " + kept + " of the " + (kept + sectionsLeftOut)
                          + " sections from this camera, under the nine tenths a measure is compared on");
                return;
            }
        }
        // Rounds 0 to 2 are dropped; round 3 goes to slot 0 and round 22 to slot 19.
        if (round >= WARM_UP) TIMED[round - WARM_UP] = took;
        round++;
        markedAt = 0L;
        if (round >= WARM_UP + ROUNDS) {
            stage = Stage.DONE;
        }
    }

    /** Marks every section for a rebuild, first noting each held section's mesh. */
    private static void mark(final Minecraft client) {
        for (int i = 0; i < keys.length; i++) {
            // Noted before the section is marked, so that a rebuild shows up as a different mesh
            // object.
            if (perSection) heldCompiled[i] = compiledOf(held[i]);
            client.levelExtractor.setSectionDirty(
                    SectionPos.x(keys[i]), SectionPos.y(keys[i]), SectionPos.z(keys[i])
            );
        }
    }

    /** Whether the renderer has nothing left to build and, after the first round,
     *  every held section has a new mesh. */
    private static boolean built(final Minecraft client) {
        final boolean queue;
        if (optiFine) {
            final Integer left = optiFineLeft(client);
            // An unreadable count is taken as not built, so such a round can end only through the
            // cap.
            queue = left != null && left == 0;
        } else {
            queue = client.levelRenderer.hasRenderedAllSections();
        }
        if (!queue) return false;
        // From round 1 on, every kept section must also hold a new mesh. Round 0 skips this
        // because it has not yet dropped the sections the renderer never rebuilds.
        if (perSection && round != 0) {
            for (int i = 0; i < keys.length; i++) {
                if (compiledOf(held[i]) == heldCompiled[i]) return false;
            }
        }
        return true;
    }

    /** The mesh a render section holds now. */
    private static Object compiledOf(final Object section) {
        // The cast holds because held is filled only by vanillaSectionsFor.
        return ((SectionRenderDispatcher.RenderSection) section).getSectionMesh();
    }

    /** The renderer's section for each key, or null when any one is missing or
     *  stands at another position. */
    private static Object[] vanillaSectionsFor(final Minecraft client, final long[] keys) {
        final ViewArea area = client.levelRenderer.viewArea();
        if (area == null) return null;
        final Object[] held = new Object[keys.length];
        for (int i = 0; i < keys.length; i++) {
            final int x = SectionPos.x(keys[i]);
            final int y = SectionPos.y(keys[i]);
            final int z = SectionPos.z(keys[i]);
            // Section coordinates times 16 give the corner block. Section x = -3 is block x = -48.
            final SectionRenderDispatcher.RenderSection section = area.getRenderSectionAt(
                    new BlockPos(x << 4, y << 4, z << 4)
            );
            if (section == null) return null;
            final var origin = section.getRenderOrigin();
            // A section standing at another position would be timed under the wrong key. Any
            // mismatch drops per-section asking and does not fail the walk.
            if ((origin.getX() >> 4) != x || (origin.getY() >> 4) != y || (origin.getZ() >> 4) != z)
                return null;
            held[i] = section;
        }
        return held;
    }

    /**
     * The quads the held sections' meshes hold, or "not said" when they cannot be read.
     */
    static String faces() {
        // held stays null when the renderer does not keep vanilla's sections.
        if (!perSection || held == null) return "not said";
        try {
            long quads = 0;
            for (final Object section : held) {
                final SectionMesh mesh = ((SectionRenderDispatcher.RenderSection) section).getSectionMesh();
                for (final ChunkSectionLayer layer : ChunkSectionLayer.values()) {
                    if (mesh.isEmpty(layer)) continue;
                    final SectionMesh.SectionDraw draw = mesh.getSectionDraw(layer);
                    // Six indices per quad: 600 indices count as 100 quads.
                    if (draw != null) quads += draw.indexCount() / 6;
                }
            }
            return Long.toString(quads);
        } catch (final RuntimeException unreadable) {
            return "not said";
        }
    }

    /**
     * The sections holding a block that connect to the one below the player's feet,
     * within {@link #REACH} sections sideways and one section up or down; null when a
     * chunk on the way is not loaded.
     */
    static long[] yardSections(final ClientLevel level, final double x, final double feet, final double z) {
        final int originX = Mth.floor(x) >> 4;
        // The block under the feet decides the section. Feet at y 64.0 give block 63, which is
        // section 3.
        final int originY = (Mth.floor(feet) - 1) >> 4;
        final int originZ = Mth.floor(z) >> 4;
        // Clamped so the flood never leaves the world's section range.
        final int downY = Math.max(level.getMinSectionY(), originY - 1);
        final int upY = Math.min(level.getMaxSectionY(), originY + 1);
        // Insertion order keeps the result in flood order, starting from the player's section.
        final LinkedHashSet<Long> run = new LinkedHashSet<>();
        // Flood out from the starting section, spreading only through sections that hold a block.
        final HashSet<Long> visited = new HashSet<>();
        final ArrayDeque<long[]> frontier = new ArrayDeque<>();
        frontier.add(new long[]{originX, originY, originZ});
        visited.add(SectionPos.asLong(originX, originY, originZ));
        while (!frontier.isEmpty()) {
            final long[] at = frontier.poll();
            final int sx = (int) at[0];
            final int sy = (int) at[1];
            final int sz = (int) at[2];
            // A single unloaded chunk met on the flood makes the whole yard null, never a partial
            // yard.
            if (!level.getChunkSource().hasChunk(sx, sz)) return null;
            // Empty sections are neither kept nor spread from, so an air gap cuts the flood off.
            // They stay visited, so they are never looked at twice.
            if (!holdsABlock(level, sx, sy, sz)) continue;
            run.add(SectionPos.asLong(sx, sy, sz));
            // All 26 neighbours, diagonals included. The centre is already visited and is skipped
            // by visited.add.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        final int nx = sx + dx;
                        final int ny = sy + dy;
                        final int nz = sz + dz;
                        // At most 17 by 17 columns, in three layers at most.
                        if (Math.abs(nx - originX) > REACH || Math.abs(nz - originZ) > REACH) continue;
                        if (ny < downY || ny > upY) continue;
                        if (visited.add(SectionPos.asLong(nx, ny, nz)))
                            frontier.add(new long[]{nx, ny, nz});
                    }
                }
            }
        }
        final long[] result = new long[run.size()];
        int i = 0;
        for (final long section : run) result[i++] = section;
        return result;
    }

    /**
     * Whether any block in the section is not air.
     */
    private static boolean holdsABlock(final ClientLevel level, final int x, final int y, final int z) {
        final BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // An empty section costs all 4096 reads; any block that is not air ends the scan early.
        for (int dy = 0; dy < SectionPos.SECTION_SIZE; dy++) {
            for (int dx = 0; dx < SectionPos.SECTION_SIZE; dx++) {
                for (int dz = 0; dz < SectionPos.SECTION_SIZE; dz++) {
                    at.set((x << 4) + dx, (y << 4) + dy, (z << 4) + dz);
                    if (!level.getBlockState(at).isAir()) return true;
                }
            }
        }
        return false;
    }

    /** OptiFine is here when its Config class can be found. */
    private static Boolean optiFineThere;
    private static Method optiFineCounted;
    private static boolean optiFineLooked;

    private static boolean optiFineHere() {
        // Looked up once and cached. Class.forName with initialize false runs none of OptiFine's
        // static code.
        if (optiFineThere == null) {
            boolean there;
            try {
                Class.forName("net.optifine.Config", false, MeshTime.class.getClassLoader());
                there = true;
            } catch (final Throwable absent) {
                there = false;
            }
            optiFineThere = there;
        }
        return optiFineThere;
    }

    /** OptiFine's method counting the chunks still to update, looked up once; null when absent. */
    private static Method optiFineCount(final Minecraft client) {
        // The flag stops a failed lookup from being tried again on every frame.
        if (!optiFineLooked) {
            optiFineLooked = true;
            try {
                optiFineCounted = client.levelRenderer.getClass().getMethod("getCountChunksToUpdate");
            } catch (final NoSuchMethodException | RuntimeException absent) {
                optiFineCounted = null;
            }
        }
        return optiFineCounted;
    }

    private static Integer optiFineLeft(final Minecraft client) {
        final Method count = optiFineCount(client);
        if (count == null) return null;
        try {
            // The method's result comes back boxed; any failure to call it counts as a count that
            // cannot be read.
            return ((Number) count.invoke(client.levelRenderer)).intValue();
        } catch (ReflectiveOperationException | RuntimeException unreadable) {
            return null;
        }
    }

    /** A screen that calls {@link MeshTime#frame()} once per drawn frame and neither
     *  pauses the game nor closes on Escape. */
    static final class Clock extends Screen {
        Clock() {
            super(Component.literal(""));
        }

        public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
                                      final float partialTick) {
        }

        public boolean shouldCloseOnEsc() {
            return false;
        }

        @Override
        public boolean isPauseScreen() {
            return false;
        }

        @Override
        public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
                                       final float partialTick) {
            // Nothing is drawn; the screen is only here for its per-frame call.
            MeshTime.frame();
        }
    }
}
