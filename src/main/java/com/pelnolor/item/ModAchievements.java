package com.pelnolor.item;

import com.pelnolor.Trmt;
import com.pelnolor.config.ConfigFile;
import com.pelnolor.config.TrmtConfig;

import java.util.List;

/**
 * Whether the advancements and recipes guarded by the data condition {@code pelnolor:settings}
 * load: only while every switch the condition names, as {@code category.key}, is on.
 */
public final class ModAchievements {

    private ModAchievements() {
    }

    /** Whether every named setting is an on switch; a name that is no switch keeps the data out. */
    public static boolean loads(List<String> settings) {
        ConfigFile config = TrmtConfig.raw();
        for (String name : settings) {
            int dot = name.lastIndexOf('.');
            String heading = dot <= 0 ? "" : name.substring(0, dot);
            ConfigFile.Category category = config == null || !config.hasCategory(heading) ? null : config.getCategory(heading);
            ConfigFile.Setting setting = category == null ? null : category.get(name.substring(dot + 1));
            if (setting == null || setting.getType() != ConfigFile.Type.BOOLEAN) {
                Trmt.LOG.warn("The condition pelnolor:settings names {}, which is no switch of this mod; what it guards does not load",
                        name);
                return false;
            }
            if (!ConfigFile.bool(setting, Boolean.parseBoolean(setting.getDefault()))) {
                return false;
            }
        }
        return true;
    }
}
