// Stand-in for the game's AnimationFrame: one frame of an animation, with its own time or none.
package net.minecraft.client.resources.metadata.animation;

import java.util.Optional;

public record AnimationFrame(int index, Optional<Integer> time) {
    public int timeOr(int fallback) {
        return time.orElse(fallback);
    }
}
