// Stand-in for the game's AnimationMetadataSection: the animation part of a texture's .mcmeta.
package net.minecraft.client.resources.metadata.animation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.packs.metadata.MetadataSectionType;

public record AnimationMetadataSection(Optional<List<AnimationFrame>> frames, Optional<Integer> frameWidth,
        Optional<Integer> frameHeight, int defaultFrameTime, boolean interpolatedFrames) {

    /** The {@code animation} section: {@code frames} (indices or {@code {index, time}}), {@code width},
     * {@code height}, {@code frametime} (1 when left out) and {@code interpolate}. */
    public static final MetadataSectionType<AnimationMetadataSection> TYPE = new MetadataSectionType<>("animation",
            json -> {
                Optional<List<AnimationFrame>> frames = Optional.empty();
                if (json.has("frames")) {
                    List<AnimationFrame> listed = new ArrayList<>();
                    for (JsonElement each : json.getAsJsonArray("frames")) {
                        if (each.isJsonObject()) {
                            JsonObject frame = each.getAsJsonObject();
                            listed.add(new AnimationFrame(frame.get("index").getAsInt(),
                                    frame.has("time") ? Optional.of(frame.get("time").getAsInt()) : Optional.empty()));
                        } else {
                            listed.add(new AnimationFrame(each.getAsInt(), Optional.empty()));
                        }
                    }
                    frames = Optional.of(listed);
                }
                return new AnimationMetadataSection(frames,
                        json.has("width") ? Optional.of(json.get("width").getAsInt()) : Optional.empty(),
                        json.has("height") ? Optional.of(json.get("height").getAsInt()) : Optional.empty(),
                        json.has("frametime") ? json.get("frametime").getAsInt() : 1,
                        json.has("interpolate") && json.get("interpolate").getAsBoolean());
            });

    /** The frame size: the declared sides, the given ones where none is declared. */
    public FrameSize calculateFrameSize(int width, int height) {
        return new FrameSize(frameWidth.orElse(width), frameHeight.orElse(height));
    }
}
