package com.pelnolor.client.texture;

import com.pelnolor.client.settings.ListLine;
import com.pelnolor.dataload.BlockLooks;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.metadata.animation.AnimationMetadataSection;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * The inner layers of one plan: the picture beneath a worn face (the face's pair in {@code innerLayerTextures}, else
 * its block's look), shown through the face's worn-open texels. An animated layer gives animated worn pictures, each
 * carrying the layer's frames in an {@code .mcmeta}, while the MB budget lasts and only where the frames it changes
 * keep every tick within {@code innerLayerUploadsPerTick}; past either, a picture shows the layer still.
 */
final class InnerLayers {

    /** The longest loop, in ticks, the animated pictures are fitted into together. */
    private static final int LONGEST_LOOP = 1200;

    private final ResourceManager manager;
    private final boolean shown;
    private final boolean animate;
    private final int uploadsPerTick;
    private final Map<String, String> pairs = new HashMap<>();
    private long budget;
    /** How many animated pictures change their frame at each tick of their common loop. */
    private int[] uploads = new int[1];

    InnerLayers(ResourceManager manager, String[] pairLines, boolean shown, boolean animate, int budgetMb,
            int uploadsPerTick) {
        this.manager = manager;
        this.shown = shown;
        this.animate = animate;
        this.budget = budgetMb * 1024L * 1024L;
        this.uploadsPerTick = uploadsPerTick;
        for (String line : pairLines) {
            ListLine pair = ListLine.parse(line, ListLine.Kind.SPRITE_PAIR);
            if (pair.error == null && pair.id != null && pair.texture != null) {
                pairs.put(Identifier.parse(pair.id).toString(), pair.texture);
            }
        }
    }

    /** One face's layer at the face's size: each frame of its file, and its animation when it moves. */
    static final class Layer {

        /** The layer's name as a picture name takes it, e.g. {@code mypack_block_magma}. */
        final String name;
        final int[][] frames;
        /** The frames shown in turn; null for a layer that stays still. */
        final AnimationFrames animation;

        Layer(String name, int[][] frames, AnimationFrames animation) {
            this.name = name;
            this.frames = frames;
            this.animation = animation;
        }

        /** The worn picture over the layer: a single picture, or a strip of one per frame of the file. */
        int[] under(int[] worn, boolean animated) {
            int n = worn.length;
            int count = animated ? frames.length : 1;
            int first = animation == null ? 0 : animation.getFrameIndex(0);
            int[] out = new int[n * count];
            for (int f = 0; f < count; f++) {
                int[] layer = frames[animated ? f : first];
                for (int i = 0; i < n; i++) {
                    out[f * n + i] = over(worn[i], layer[i]);
                }
            }
            return out;
        }
    }

    /** The layer beneath a face texture, or null where none is named, can be read, or is shown. */
    Layer of(String face, BlockLooks.Look look, int size) {
        String named = pairs.get(Identifier.parse(face).toString());
        if (named == null && look != null) {
            named = look.innerLayer;
        }
        if (!shown || named == null) {
            return null;
        }
        BufferedImage image = WearPatterns.readIcon(manager, named);
        if (image == null) {
            return null;
        }
        AnimationMetadataSection section = null;
        try {
            Resource resource = manager.getResource(WearPatterns.blockTextureFile(named)).orElse(null);
            section = resource == null ? null : resource.metadata().getSection(AnimationMetadataSection.TYPE).orElse(null);
        } catch (Exception unreadable) {
            // A layer whose .mcmeta does not read stays still.
        }
        int side = Math.min(image.getWidth(), image.getHeight());
        AnimationFrames animation = section == null ? null : AnimationFrames.of(section);
        int wide = section == null ? image.getWidth() : Math.max(1, animation.getFrameWidth(side));
        int high = section == null ? image.getHeight() : Math.max(1, animation.getFrameHeight(side));
        int columns = Math.max(1, image.getWidth() / wide);
        int[][] frames = new int[Math.max(1, columns * (image.getHeight() / high))][];
        for (int f = 0; f < frames.length; f++) {
            frames[f] = new int[size * size];
            for (int i = 0; i < size * size; i++) {
                frames[f][i] = image.getRGB(f % columns * wide + i % size * wide / size,
                        f / columns * high + i / size * high / size);
            }
        }
        if (animation != null && animation.getFrameCount() == 0) {
            animation = AnimationFrames.listed(frames.length, wide, high, animation.getDefaultFrameTime(),
                    animation.isInterpolatedFrames());
        }
        if (animation != null) {
            for (int at = 0; at < animation.getFrameCount(); at++) {
                if (animation.getFrameIndex(at) < 0 || animation.getFrameIndex(at) >= frames.length) {
                    animation = null;
                    break;
                }
            }
        }
        Identifier id = Identifier.parse(named);
        return new Layer((id.getNamespace() + "_" + id.getPath()).replaceAll("[^a-z0-9_]", "_"), frames, animation);
    }

    /**
     * The {@code .mcmeta} of one more animated picture over the layer, its frames started where they fit the uploads
     * of every tick; null when the layer is still, animation is off, or the budget or the ticks have no room.
     */
    String animation(Layer layer, int size) {
        AnimationFrames frames = layer.animation;
        long bytes = 4L * size * size * layer.frames.length;
        if (!animate || frames == null || frames.getFrameCount() < 2 || bytes > budget) {
            return null;
        }
        int period = 0;
        for (int at = 0; at < frames.getFrameCount(); at++) {
            period += Math.max(1, frames.getFrameTime(at));
        }
        // The ticks of the loop at which the picture changes: every tick when it blends its frames.
        boolean[] changes = new boolean[period];
        for (int at = 0, tick = 0; at < frames.getFrameCount(); tick += Math.max(1, frames.getFrameTime(at++))) {
            changes[tick] = true;
        }
        if (frames.isInterpolatedFrames()) {
            java.util.Arrays.fill(changes, true);
        }
        long loop = (long) uploads.length / gcd(uploads.length, period) * period;
        if (loop > LONGEST_LOOP) {
            return null;
        }
        int[] widened = new int[(int) loop];
        for (int t = 0; t < loop; t++) {
            widened[t] = uploads[t % uploads.length];
        }
        for (int start = 0; start < period; start++) {
            if (fits(widened, changes, start)) {
                for (int t = 0; t < loop; t++) {
                    widened[t] += changes[(t + start) % period] ? 1 : 0;
                }
                uploads = widened;
                budget -= bytes;
                return mcmeta(frames, start, frames.isInterpolatedFrames());
            }
        }
        return null;
    }

    /** Whether the picture's changes, started {@code start} ticks into its loop, leave every tick within the cap. */
    private boolean fits(int[] load, boolean[] changes, int start) {
        for (int t = 0; t < load.length; t++) {
            if (changes[(t + start) % changes.length] && load[t] >= uploadsPerTick) {
                return false;
            }
        }
        return true;
    }

    /** The frames as an {@code .mcmeta}, the loop begun {@code start} ticks in: the split frame closes it. */
    private static String mcmeta(AnimationFrames frames, int start, boolean interpolate) {
        StringBuilder head = new StringBuilder();
        StringBuilder tail = new StringBuilder();
        int tick = 0;
        for (int at = 0; at < frames.getFrameCount(); at++) {
            int time = Math.max(1, frames.getFrameTime(at));
            int index = frames.getFrameIndex(at);
            if (tick + time <= start) {
                tail.append(frame(index, time));
            } else if (tick < start) {
                head.append(frame(index, tick + time - start));
                tail.append(frame(index, start - tick));
            } else {
                head.append(frame(index, time));
            }
            tick += time;
        }
        String listed = head.append(tail).toString();
        return "{\"animation\":{\"interpolate\":" + interpolate + ",\"frames\":["
                + listed.substring(0, listed.length() - 1) + "]}}";
    }

    private static String frame(int index, int time) {
        return "{\"index\":" + index + ",\"time\":" + time + "},";
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    /** A texel of the worn face laid over the layer's: the face where it is whole, the layer where it is worn open. */
    private static int over(int face, int layer) {
        int a = face >>> 24;
        if (a == 255) {
            return face;
        }
        int out = (a + (layer >>> 24) * (255 - a) / 255) << 24;
        for (int shift = 0; shift < 24; shift += 8) {
            out |= (((face >>> shift) & 0xFF) * a + ((layer >>> shift) & 0xFF) * (255 - a)) / 255 << shift;
        }
        return out;
    }
}
