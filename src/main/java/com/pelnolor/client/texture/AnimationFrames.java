package com.pelnolor.client.texture;

import java.util.ArrayList;

import net.minecraft.client.resources.metadata.animation.AnimationMetadataSection;

/**
 * The frame indices, frame times, frame size and interpolation of an animated strip, kept
 * apart from its metadata section.
 *
 * <p>A frame index is kept as listed: a file frame may be used once, several times or not
 * at all. A negative width or height means the metadata declared none.
 */
public final class AnimationFrames {

    private final int[] index;
    private final int[] time;
    private final int frameWidth;
    private final int frameHeight;
    private final int defaultFrameTime;
    private final boolean interpolated;

    private AnimationFrames(int[] index,
                            int[] time,
                            int frameWidth,
                            int frameHeight,
                            int defaultFrameTime,
                            boolean interpolated) {
        // Both arrays are built by the factories and no getter returns them, so their contents
        // never change after construction.
        this.index = index;
        this.time = time;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.defaultFrameTime = defaultFrameTime;
        this.interpolated = interpolated;
    }

    // Sentinels passed as the fallback size, so an undeclared size comes back negative.
    private static final int UNSET_WIDTH = -7;
    private static final int UNSET_HEIGHT = -9;

    /**
     * Copies the frames listed in an animation metadata section; a frame without its own
     * time gets the section's default.
     */
    public static AnimationFrames of(AnimationMetadataSection section) {
        var frames = new ArrayList<int[]>();
        // A section without a frame list gives zero frames here.
        if (section.frames().isPresent()) {
            for (var f : section.frames().get()) {
                // Each entry is an {index, time} pair kept in listed order, so a repeated index
                // stays repeated.
                frames.add(new int[]{f.index(), f.timeOr(section.defaultFrameTime())});
            }
        }
        var index = new int[frames.size()];
        var time = new int[frames.size()];
        for (int i = 0; i < index.length; i++) {
            index[i] = frames.get(i)[0];
            time[i] = frames.get(i)[1];
        }
        // The fallback comes back wherever no size was declared, and the sentinels are negative,
        // so an undeclared side shows up as negative.
        var declared = section.calculateFrameSize(UNSET_WIDTH, UNSET_HEIGHT);
        // Every negative becomes -1, so the getters only have to test for below zero; a declared 0
        // is kept as 0.
        int w = declared.width() < 0 ? -1 : declared.width();
        int h = declared.height() < 0 ? -1 : declared.height();
        return new AnimationFrames(
                index, time, w, h, section.defaultFrameTime(), section.interpolatedFrames());
    }

    /**
     * Frames in file order, each shown for the default frame time.
     */
    public static AnimationFrames listed(int count,
                                         int frameWidth,
                                         int frameHeight,
                                         int defaultFrameTime,
                                         boolean interpolated) {
        // A negative count throws NegativeArraySizeException.
        var index = new int[count];
        var time = new int[count];
        for (int i = 0; i < count; i++) {
            index[i] = i;
            time[i] = defaultFrameTime;
        }
        return new AnimationFrames(
                index, time, frameWidth, frameHeight, defaultFrameTime, interpolated);
    }

    public int getFrameCount() {
        return index.length;
    }

    /**
     * at must lie in [0, getFrameCount()), or the array access throws.
     */
    public int getFrameIndex(int at) {
        return index[at];
    }

    public int getFrameTime(int at) {
        return time[at];
    }

    /**
     * The declared frame width, or {@code unset} where none was declared.
     */
    public int getFrameWidth(int unset) {
        return frameWidth < 0 ? unset : frameWidth;
    }

    /**
     * The declared frame height, or {@code unset} where none was declared.
     */
    public int getFrameHeight(int unset) {
        return frameHeight < 0 ? unset : frameHeight;
    }

    public int getDefaultFrameTime() {
        return defaultFrameTime;
    }

    public boolean isInterpolatedFrames() {
        return interpolated;
    }
}
