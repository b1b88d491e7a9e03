package com.pelnolor.erosion;

import com.pelnolor.surface.SurfaceFamily;

import java.nio.ByteBuffer;

/**
 * One worn square's record: the family it lies on, what it shows, the wear it carries toward its
 * next stage, and what protects or lights it.
 *
 * <p>A fresh record shows nothing: it carries wear but has reached no stage. Entries move between
 * chunks by identity, so a record is never copied.
 */
public final class ErosionEntry {

    /** The bytes {@link #write} puts down; a chunk's record is its key and these. */
    static final int BYTES = 16;

    /** The family the square lies on. */
    private final SurfaceFamily base;
    /** The family it shows; the base until it reaches a stage. */
    private SurfaceFamily appearance;
    /** The stage it shows, -1 for none yet. */
    private int stage = -1;
    private int sink;
    private float wear;
    /** The wear the current stage takes before it moves on. */
    private float threshold;
    private int lastTouchedSeconds;
    private boolean frozen;
    private int reinforce;
    private int ward;
    private int light;

    public ErosionEntry(SurfaceFamily base, float threshold, int nowSeconds) {
        if (base == null) {
            throw new IllegalArgumentException("a record lies on a family");
        }
        this.base = base;
        this.appearance = base;
        this.threshold = threshold;
        this.lastTouchedSeconds = nowSeconds;
    }

    /** The family the square lies on. */
    public SurfaceFamily getBase() {
        return base;
    }

    /** The family the square shows. */
    public SurfaceFamily getFamily() {
        return appearance;
    }

    /** The stage it shows, -1 while it shows none. */
    public int getStage() {
        return stage;
    }

    /** The sink, in pixels. */
    public int getSink() {
        return sink;
    }

    public float getWear() {
        return wear;
    }

    /** The ward on the square; anything but 0 protects it. */
    public int getWard() {
        return ward;
    }

    public int getReinforce() {
        return reinforce;
    }

    /** The light the square gives, 0 to 15. */
    public int getLight() {
        return light;
    }

    public boolean isFrozen() {
        return frozen;
    }

    /** Whether light holds the square: it gives any. */
    public boolean isLit() {
        return light > 0;
    }

    /** Whether it shows wear: it has reached a stage. */
    public boolean isVisible() {
        return stage >= 0;
    }

    /**
     * The packed state: 0 when it shows nothing and nothing protects it. A square that shows
     * nothing yet is frozen or reinforced packs at "no stage", so those bits still travel.
     */
    public short packState() {
        if (!isVisible() && !frozen && reinforce <= 0) {
            return 0;
        }
        short shown = ErosionState.pack(appearance, stage, sink);
        return ErosionState.withFlags(shown, frozen, reinforce);
    }

    /** The threshold as the square feels it: raised by its reinforcement. */
    public float effectiveThreshold() {
        return threshold * Reinforcement.wearFactor(reinforce);
    }

    /** Shows a family at a stage, with the threshold of the stage after it. */
    public void setAppearance(SurfaceFamily family, int stage, float threshold) {
        if (family == null) {
            throw new IllegalArgumentException("a record shows a family");
        }
        this.appearance = family;
        this.stage = stage;
        this.threshold = threshold;
    }

    public void setSink(int sink) {
        this.sink = sink;
    }

    public void setLastTouchedSeconds(int seconds) {
        this.lastTouchedSeconds = seconds;
    }

    /** When the square was last worn, or its healing last paid for, on the heal clock. */
    public int getLastTouchedSeconds() {
        return lastTouchedSeconds;
    }

    public void setWear(float wear) {
        this.wear = wear;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    /**
     * Puts the record down in {@link #BYTES} bytes: wear, threshold and the time last touched,
     * then a byte each of base and family, stage and sink, light and ward, and frozen with the
     * reinforcement level.
     */
    void write(ByteBuffer out) {
        out.putFloat(wear);
        out.putFloat(threshold);
        out.putInt(lastTouchedSeconds);
        out.put((byte) (base.ordinal() << 4 | appearance.ordinal()));
        // The stage is held plus one, so "none" is 0; both halves are held to what 4 bits take.
        out.put((byte) (nibble(stage + 1) << 4 | nibble(sink)));
        out.put((byte) (nibble(light) << 4 | nibble(ward)));
        out.put((byte) ((frozen ? 0x80 : 0) | Math.max(0, Math.min(0x7F, reinforce))));
    }

    /** A record read back from what {@link #write} put down. */
    static ErosionEntry read(ByteBuffer in) {
        SurfaceFamily[] all = SurfaceFamily.values();
        float wear = in.getFloat();
        float threshold = in.getFloat();
        int touched = in.getInt();
        int families = in.get() & 0xFF;
        int shown = in.get() & 0xFF;
        int lit = in.get() & 0xFF;
        int held = in.get() & 0xFF;
        ErosionEntry entry = new ErosionEntry(all[families >> 4], threshold, touched);
        entry.appearance = all[families & 0xF];
        entry.stage = (shown >> 4) - 1;
        entry.sink = shown & 0xF;
        entry.wear = wear;
        entry.light = lit >> 4;
        entry.ward = lit & 0xF;
        entry.frozen = (held & 0x80) != 0;
        entry.reinforce = held & 0x7F;
        return entry;
    }

    private static int nibble(int value) {
        return Math.max(0, Math.min(15, value));
    }
}
