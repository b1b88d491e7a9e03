package com.pelnolor.client.texture;

import com.pelnolor.Trmt;
import com.pelnolor.client.PackData;
import com.pelnolor.client.model.WearSteps;
import com.pelnolor.config.ConfigFile;
import com.pelnolor.config.FamilySettings;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.dataload.BlockLooks;
import com.pelnolor.surface.SurfaceFamily;
import com.pelnolor.surface.SurfaceRegistry;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.Block;

/**
 * Plans the worn pictures of every ground texture, at every picture of its wear and every turn, while the block
 * atlas loads: the pictures are composed into {@link #SHEETS}, which the built-in pack {@code pelnolor:wear_textures}
 * serves, so the atlas lists and stitches them with its own sprites.
 */
public final class WearTextures {

    /** The pictures of the last plan, served by {@link GeneratedPack}. */
    public static final GeneratedPack.Sheets SHEETS = new GeneratedPack.Sheets();

    /** Each family's ground texture, the slot it fills in the block's model, and the block it is the ground of. */
    private static final Map<SurfaceFamily, String[]> GROUND = new EnumMap<>(SurfaceFamily.class);

    static {
        GROUND.put(SurfaceFamily.GRASS, new String[] {"minecraft:block/grass_block_top", "top", "minecraft:grass_block"});
        GROUND.put(SurfaceFamily.DIRT, new String[] {"minecraft:block/dirt", "all", "minecraft:dirt"});
        GROUND.put(SurfaceFamily.SAND, new String[] {"minecraft:block/sand", "all", "minecraft:sand"});
        GROUND.put(SurfaceFamily.GRAVEL, new String[] {"minecraft:block/gravel", "all", "minecraft:gravel"});
        GROUND.put(SurfaceFamily.STONE, new String[] {"minecraft:block/stone", "all", "minecraft:stone"});
        GROUND.put(SurfaceFamily.COBBLE, new String[] {"minecraft:block/cobblestone", "all", "minecraft:cobblestone"});
        GROUND.put(SurfaceFamily.NETHER, new String[] {"minecraft:block/netherrack", "all", "minecraft:netherrack"});
        GROUND.put(SurfaceFamily.END, new String[] {"minecraft:block/end_stone", "all", "minecraft:end_stone"});
        GROUND.put(SurfaceFamily.SNOW, new String[] {"minecraft:block/snow", "all", "minecraft:snow_block"});
        GROUND.put(SurfaceFamily.ICE, new String[] {"minecraft:block/ice", "all", "minecraft:ice"});
        GROUND.put(SurfaceFamily.SCULK, new String[] {"minecraft:block/sculk", "all", "minecraft:sculk"});
    }

    /** The composed pixels of each planned picture, by sprite name, to judge the stitch by. */
    private static final Map<Identifier, int[]> PLANNED = new ConcurrentHashMap<>();

    /** The name each face's pictures are planned under: its own, with the inner layer beneath it where it has one. */
    private static final Map<String, String> PLANNED_AS = new ConcurrentHashMap<>();

    private static volatile long stitchStarted;

    /** How many turns of each picture the last stitch planned. */
    private static volatile int plannedRotations = 4;

    private WearTextures() {}

    /** On the calling thread, before the block atlas loads: the mod's and the packs' data are read first. */
    public static void beforeBlockStitch() {
        stitchStarted = System.nanoTime();
        PackData.beforeStitch();
    }

    /** The atlas's executor, with {@code plan} run before the first task it is given and every task after it. */
    public static Executor planningFirst(Executor executor, Runnable plan) {
        AtomicBoolean started = new AtomicBoolean();
        CompletableFuture<Void> planned = new CompletableFuture<>();
        return task -> {
            if (started.compareAndSet(false, true)) {
                executor.execute(() -> {
                    try {
                        plan.run();
                    } catch (RuntimeException | LinkageError failed) {
                        Trmt.LOG.error("The worn pictures could not be planned; worn ground draws unworn", failed);
                    } finally {
                        planned.complete(null);
                    }
                    task.run();
                });
            } else {
                executor.execute(() -> {
                    planned.join();
                    task.run();
                });
            }
        };
    }

    /**
     * Composes every worn picture into {@link #SHEETS}: for each staged family whose ground texture can be read, and
     * for each surface state of its own look, every picture of its wear at every turn.
     */
    public static void beginBlockStitch(ResourceManager manager, List<SpriteSource> sources) {
        // Planned with the settings this game is held to, during a visit the server's.
        TrmtConfig.readHeld(() -> plan(manager));
    }

    private static void plan(ResourceManager manager) {
        SHEETS.clear();
        PLANNED.clear();
        PLANNED_AS.clear();
        int rotations = Math.max(1, Math.min(4, (int) clientNumber("wearRotations", 4)));
        plannedRotations = rotations;
        int most = (int) clientNumber("maxWearSprites", 65536);
        SideHoles holes = new SideHoles(name -> WearPatterns.readIcon(manager, name));
        ConfigFile.Setting pairs = setting("client", "innerLayerTextures");
        InnerLayers layers = new InnerLayers(manager, pairs == null ? new String[0] : pairs.getStringList(),
                clientSwitch("perSurfaceTextures") && clientSwitch("seeThroughInnerLayers"),
                clientSwitch("animateInnerLayers"), (int) clientNumber("innerLayerAnimationBudgetMb", 64),
                (int) clientNumber("innerLayerUploadsPerTick", 8));
        int[] counts = new int[3];
        long pixels = 0;
        int faces = 0;
        for (Map.Entry<SurfaceFamily, String[]> ground : GROUND.entrySet()) {
            SurfaceFamily family = ground.getKey();
            // The ground block's look may lay an inner layer beneath its family's ground.
            BlockLooks.Look own = BlockLooks.of(BuiltInRegistries.BLOCK.getValue(Identifier.parse(ground.getValue()[2])));
            pixels += planFace(manager, holes, layers, family, ground.getValue()[0],
                    family.key() + "_" + ground.getValue()[1], null, own, rotations, most, counts);
            faces++;
        }
        StateSets.survey(SurfaceRegistry.surfaces());
        for (StateSets.Variant variant : StateSets.variants()) {
            BlockLooks.Look look = BlockLooks.of(variant.sample);
            // A look that names only an inner layer lays it beneath its family's own ground.
            String face = look.planFace() == null && look.innerLayer != null && GROUND.containsKey(variant.family)
                    ? GROUND.get(variant.family)[0] : look.planFace();
            if (face != null) {
                pixels += planFace(manager, holes, layers, variant.family, face,
                        placeName(variant.family, variant.block, variant.meta), look, look, rotations, most, counts);
                faces++;
            }
        }
        long side = SmallGutter.predictedSide(pixels);
        StitcherKind stitcher = StitcherKind.detect();
        Trmt.LOG.info("Planned {} worn pictures ({} over inner layers, {} of them animated) and {} fringe pictures of {}"
                + " ground faces ({} pixels, a {} square; {} packs {}%)", PLANNED.size() - counts[2], counts[0],
                counts[1], counts[2], faces, pixels, side, stitcher.said, stitcher.fillPerMille / 10);
    }

    /**
     * Plans one face's pictures, over its inner layer (its pair's, else {@code under}'s) where it has one, and for a
     * family's own ground its fringes; the pixels its plan owes the atlas. {@code counts} adds the pictures over a
     * layer, the animated ones and the fringes.
     */
    private static long planFace(ResourceManager manager, SideHoles holes, InnerLayers layers, SurfaceFamily family,
            String texture, String name, BlockLooks.Look look, BlockLooks.Look under, int rotations, int most,
            int[] counts) {
        BufferedImage image = WearPatterns.readIcon(manager, texture);
        if (image == null) {
            return 0;
        }
        FamilySettings settings = TrmtConfig.family(family);
        String pattern = look != null ? look.patternOr(pattern(family, settings)) : pattern(family, settings);
        // A face with holes would wear into them: only grass, an overlay by nature, may have them.
        if (!"grass".equals(pattern) && holes.holed(texture)) {
            return 0;
        }
        int size = image.getWidth();
        // An animated strip wears its first frame.
        int[] src = image.getRGB(0, 0, size, Math.min(size, image.getHeight()), null, 0, size);
        boolean canTurn = FaceDirection.turns(look == null ? null : look.turns, FaceDirection.read(src, size, size),
                true, texture);
        float strength = look != null ? look.strengthOr(familyStrength(family)) : familyStrength(family);
        int pictures = WearSteps.pictures(family);
        InnerLayers.Layer layer = layers.of(texture, under, size);
        String planned = layer == null ? name : name + "_over_" + layer.name;
        PLANNED_AS.put(name, planned);
        for (int picture = 0; picture < pictures; picture++) {
            for (int turn = 0; turn < rotations && PLANNED.size() < most; turn++) {
                int seed = name.hashCode() * 31 + WearTurns.seed(WearTurns.BOTH, canTurn, turn, rotations);
                int[] worn = WearCompositor.compose(pattern, src, size, (picture + 1) / (float) pictures, strength, seed,
                        WearTurns.quarterTurns(WearTurns.BOTH, canTurn, turn));
                String file = planned + "_" + picture + "_r" + turn;
                if (layer != null) {
                    String animation = layers.animation(layer, size);
                    worn = layer.under(worn, animation != null);
                    if (animation != null) {
                        SHEETS.put("textures/block/" + file + ".png.mcmeta", animation.getBytes(StandardCharsets.UTF_8));
                        counts[1]++;
                    }
                    counts[0]++;
                }
                put(file, worn, size);
                // A family's own ground frays where it meets unworn ground: its fringe, turned as the picture is.
                if (look == null && PLANNED.size() < most) {
                    put(name + "_fringe_" + picture + "_r" + turn, WearCompositor.fringe(src, size,
                            (picture + 1) / (float) pictures, seed, turn), size);
                    counts[2]++;
                }
            }
        }
        long holder = SmallGutter.holderPixels(size, 0, 0);
        AtlasPlan plan = new AtlasPlan(pictures, 1, 1, new AtlasPlan.Wish(rotations, size));
        return look == null ? plan.pixels(0, holder, holder) : plan.pixels(holder, 0, 0);
    }

    /** Serves one composed picture, a strip of frames where it is taller than wide, and keeps it to judge the stitch. */
    private static void put(String file, int[] argb, int size) {
        SHEETS.put("textures/block/" + file + ".png", PngWriter.encode(argb, size, argb.length / size));
        PLANNED.put(Identifier.fromNamespaceAndPath(GeneratedPack.NAMESPACE, "block/" + file), argb);
    }

    /** Counts the planned pictures that reached the stitch as composed, and logs the verdict. */
    public static void noteStitched(List<SpriteContents> contents, int mipLevel) {
        int composed = 0;
        for (SpriteContents each : contents) {
            int[] planned = PLANNED.get(each.name());
            if (planned == null) {
                continue;
            }
            // With the accessor in place the stitched pixels are compared; without it the name is taken as proof.
            if (each instanceof SpriteImages images) {
                var image = images.trmt$images()[0];
                int[] argb = new int[image.getWidth() * image.getHeight()];
                for (int i = 0; i < argb.length; i++) {
                    argb[i] = image.getPixel(i % image.getWidth(), i / image.getWidth());
                }
                if (!java.util.Arrays.equals(argb, planned)) {
                    continue;
                }
            }
            composed++;
        }
        PicturesComposed.stitchEnded(true, PLANNED.isEmpty() ? PicturesComposed.SKIPPED : composed);
        Trmt.LOG.info("{} ({} ms, mip level {})", PicturesComposed.verdict(null),
                (System.nanoTime() - stitchStarted) / 1_000_000, mipLevel);
    }

    /**
     * The stitched worn picture of a ground at a chain picture and turn, or null when the atlas holds none. A place
     * above 0 asks for the picture of the block's own look at that state place, if it has one.
     */
    public static TextureAtlasSprite icon(Block block, int place, SurfaceFamily ground, SurfaceFamily appearance,
            int picture, int turn) {
        if (appearance == null || picture < 0) {
            return null;
        }
        String suffix = "_" + picture + "_r" + Math.floorMod(turn, plannedRotations);
        String[] own = GROUND.get(appearance);
        Identifier name = null;
        if (place > 0) {
            String placed = placeName(appearance, block, place);
            Identifier planned = Identifier.fromNamespaceAndPath(GeneratedPack.NAMESPACE,
                    "block/" + PLANNED_AS.getOrDefault(placed, placed) + suffix);
            name = PLANNED.containsKey(planned) ? planned : null;
        }
        if (name == null && own != null) {
            String face = appearance.key() + "_" + own[1];
            name = Identifier.fromNamespaceAndPath(GeneratedPack.NAMESPACE, "block/" + PLANNED_AS.getOrDefault(face, face) + suffix);
        }
        return stitched(name);
    }

    /**
     * The stitched fringe of a family's ground at a picture of its wear, at the turn {@link #fringeTurn} makes of the
     * square's; null when the atlas holds none.
     */
    public static TextureAtlasSprite fringe(SurfaceFamily appearance, int picture, int turn) {
        String[] own = appearance == null ? null : GROUND.get(appearance);
        return own == null || picture < 0 ? null : stitched(Identifier.fromNamespaceAndPath(GeneratedPack.NAMESPACE,
                "block/" + appearance.key() + "_" + own[1] + "_fringe_" + picture + "_r" + fringeTurn(turn)));
    }

    /** The turn of the fringe picture a square's fringe turn picks: one of the turns the pictures are planned at. */
    public static int fringeTurn(int turn) {
        return Math.floorMod(turn, plannedRotations);
    }

    private static TextureAtlasSprite stitched(Identifier name) {
        if (name == null) {
            return null;
        }
        TextureAtlasSprite sprite = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(name);
        return sprite == null || MissingTextureAtlasSprite.getLocation().equals(sprite.contents().name()) ? null : sprite;
    }

    private static String placeName(SurfaceFamily family, Block block, int place) {
        String path = SurfaceRegistry.registryName(block);
        return family.key() + "_" + path.substring(path.indexOf(':') + 1).replaceAll("[^a-z0-9_]", "_") + "_s" + place;
    }

    private static String pattern(SurfaceFamily family, FamilySettings settings) {
        String set = settings != null ? settings.wearPattern : null;
        return set != null ? set : FamilySettings.shipped(family).wearPattern;
    }

    private static float familyStrength(SurfaceFamily family) {
        return (float) number("families." + family.key(), "wearStrength", 1.0);
    }

    private static double clientNumber(String key, double unset) {
        return number("client", key, unset);
    }

    /** A client switch; on before the config is read, as every switch these pictures read ships. */
    private static boolean clientSwitch(String key) {
        ConfigFile.Setting setting = setting("client", key);
        return setting == null || !"false".equalsIgnoreCase(setting.getString().trim());
    }

    private static ConfigFile.Setting setting(String category, String key) {
        ConfigFile raw = TrmtConfig.raw();
        ConfigFile.Category heading = raw == null ? null : raw.getCategory(category);
        return heading == null ? null : heading.get(key);
    }

    /** A number setting; the given value before the config is read or when it is no number. */
    private static double number(String category, String key, double unset) {
        ConfigFile.Setting setting = setting(category, key);
        try {
            return setting == null ? unset : Double.parseDouble(setting.getString().trim());
        } catch (NumberFormatException notNumber) {
            return unset;
        }
    }
}
