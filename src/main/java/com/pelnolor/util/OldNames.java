package com.pelnolor.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The current ids behind names written for 1.7.10 and 1.12: entity names such as
 * {@code PigZombie} or {@code minecraft:zombie_pigman}, and block ids whose meta picked the
 * block, such as {@code minecraft:wool:3}.
 */
public final class OldNames {

    /** Old mob names, lower-case, to the paths of the mobs they became, in the minecraft namespace. */
    private static final Map<String, List<String>> MOBS = table(
            "pigzombie|zombie_pigman=zombified_piglin",
            "cavespider=cave_spider",
            "lavaslime=magma_cube",
            "enderdragon=ender_dragon",
            "witherboss=wither",
            "mushroomcow=mooshroom",
            "snowman=snow_golem",
            "ozelot=ocelot,cat",
            "villagergolem|villager_golem=iron_golem",
            "entityhorse=horse,donkey,mule,skeleton_horse,zombie_horse",
            "evocation_illager=evoker",
            "vindication_illager=vindicator",
            "illusion_illager=illusioner");

    /** Old block ids, lower-case paths, to what each meta became, meta 0 first. */
    private static final Map<String, List<String>> BLOCKS = table(
            "grass=grass_block",
            "tallgrass=dead_bush,short_grass,fern",
            "deadbush=dead_bush",
            "grass_path=dirt_path",
            "snow_layer=snow",
            "yellow_flower=dandelion",
            "dirt=dirt,coarse_dirt,podzol",
            "sand=sand,red_sand",
            "stone=stone,granite,polished_granite,diorite,polished_diorite,andesite,polished_andesite",
            "leaves=oak_leaves,spruce_leaves,birch_leaves,jungle_leaves",
            "leaves2=acacia_leaves,dark_oak_leaves",
            "red_flower=poppy,blue_orchid,allium,azure_bluet,red_tulip,orange_tulip,white_tulip,pink_tulip,"
                    + "oxeye_daisy",
            "double_plant=sunflower,lilac,tall_grass,large_fern,rose_bush,peony",
            "wool=white_wool,orange_wool,magenta_wool,light_blue_wool,yellow_wool,lime_wool,pink_wool,gray_wool,"
                    + "light_gray_wool,cyan_wool,purple_wool,blue_wool,brown_wool,green_wool,red_wool,black_wool");

    /** The old block ids whose meta-less name is not what meta 0 became: tall grass was mostly grass. */
    private static final Map<String, String> BARE = Collections.singletonMap("tallgrass", "short_grass");

    private OldNames() {
        // static only
    }

    /**
     * The lower-case ids a mob name may stand for now: what an old name became, else the name
     * itself, a bare one in the minecraft namespace.
     */
    public static List<String> mobs(String name) {
        String id = name.trim().toLowerCase(Locale.ROOT);
        List<String> became = MOBS.get(path(id));
        if (became == null) {
            return Collections.singletonList(id.indexOf(':') >= 0 ? id : "minecraft:" + id);
        }
        List<String> out = new ArrayList<>(became.size());
        for (String each : became) {
            out.add("minecraft:" + each);
        }
        return out;
    }

    /**
     * The id a block id with a meta stands for now; meta -1 means none and gives what meta 0
     * became, or the plain kind where meta 0 was a rarer one. An id or meta this class does not know comes back as given.
     */
    public static String one(String id, int meta) {
        String path = path(id.trim().toLowerCase(Locale.ROOT));
        List<String> became = BLOCKS.get(path);
        if (became == null || meta >= became.size() || meta < -1) {
            return id;
        }
        String bare = meta == -1 ? BARE.get(path) : null;
        return "minecraft:" + (bare != null ? bare : became.get(Math.max(meta, 0)));
    }

    /**
     * Every id a block id with a meta may stand for now: with meta -1 all its metas' ids, in
     * meta order; else the one {@link #one} gives. The id itself when it has no old name.
     */
    public static Iterable<String> orSelf(String id, int meta) {
        List<String> became = BLOCKS.get(path(id.trim().toLowerCase(Locale.ROOT)));
        if (became == null || meta != -1) {
            return Collections.singletonList(one(id, meta));
        }
        Set<String> out = new LinkedHashSet<>();
        for (String each : became) {
            out.add("minecraft:" + each);
        }
        return out;
    }

    /** The path of a lower-case id in the minecraft namespace, or null for another namespace. */
    private static String path(String id) {
        int colon = id.indexOf(':');
        if (colon < 0) {
            return id;
        }
        return id.substring(0, colon).equals("minecraft") ? id.substring(colon + 1) : null;
    }

    /** Lines {@code old|other=new,newer} as a map from each old name to its list. */
    private static Map<String, List<String>> table(String... lines) {
        Map<String, List<String>> out = new HashMap<>();
        for (String line : lines) {
            int split = line.indexOf('=');
            List<String> became = Arrays.asList(line.substring(split + 1).split(","));
            for (String old : line.substring(0, split).split("\\|")) {
                out.put(old, became);
            }
        }
        return out;
    }
}
