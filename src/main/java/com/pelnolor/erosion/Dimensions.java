package com.pelnolor.erosion;

import com.pelnolor.config.ConfigFile;
import com.pelnolor.config.TrmtConfig;

import java.util.Locale;

import net.minecraft.world.level.Level;

/**
 * The dimensions ground wears in: those {@code general.dimensionList} names, or every dimension
 * while it names none.
 */
public final class Dimensions {

    private Dimensions() {
    }

    /**
     * Whether ground wears in the world's dimension. An id written without a namespace is a
     * minecraft one, so "the_nether" names minecraft:the_nether; blank lines name nothing.
     */
    public static boolean allowed(Level world) {
        if (world == null) {
            return false;
        }
        String[] listed = listed();
        String here = world.dimension().identifier().toString();
        boolean any = false;
        for (String line : listed) {
            String id = line == null ? "" : line.trim().toLowerCase(Locale.ROOT);
            if (id.isEmpty()) {
                continue;
            }
            any = true;
            if ((id.indexOf(':') < 0 ? "minecraft:" + id : id).equals(here)) {
                return true;
            }
        }
        // A list naming nothing, or no config read yet, lets every dimension wear.
        return !any;
    }

    private static String[] listed() {
        ConfigFile raw = TrmtConfig.raw();
        ConfigFile.Category general = raw == null ? null : raw.getCategory("general");
        ConfigFile.Setting setting = general == null ? null : general.get("dimensionList");
        return setting == null ? new String[0] : setting.getStringList();
    }
}
