package com.pelnolor.client.gui;

import cpw.mods.fml.client.config.ConfigGuiType;

/** Picks the row class for an array the config screen edits as text: the entry's own
 * class when it is a string array of one of this mod's classes, otherwise {@code null},
 * which leaves the default row. */
public final class ArrayRows {

    private ArrayRows() {}

    public static Class<?> ownRowClass(Class<?> entryClass, ConfigGuiType type) {

        // Only string arrays get the mod's own row; any other type, or a missing class, keeps the
        // default row.
        if (entryClass == null || type != ConfigGuiType.STRING) return null;
        // The trailing dot means only classes inside this package tree match, not a package whose
        // name merely starts the same.
        return entryClass.getName().startsWith("com.pelnolor.") ? entryClass : null;
    }
}
