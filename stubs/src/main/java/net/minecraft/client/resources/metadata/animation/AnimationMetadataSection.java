// Stand-in for the game's AnimationMetadataSection: the animation part of a texture's .mcmeta.
package net.minecraft.client.resources.metadata.animation;

import java.util.List;
import java.util.Optional;

public record AnimationMetadataSection(Optional<List<AnimationFrame>> frames, Optional<Integer> frameWidth,
        Optional<Integer> frameHeight, int defaultFrameTime, boolean interpolatedFrames) {

    /** The frame size: the declared sides, the given ones where none is declared. */
    public FrameSize calculateFrameSize(int width, int height) {
        return new FrameSize(frameWidth.orElse(width), frameHeight.orElse(height));
    }
}
