package com.pelnolor.client.settings;

import com.pelnolor.surface.SurfaceFamily;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Which surface families the settings list shows: the held ones, in {@link SurfaceFamily}'s fixed order.
 */
public final class FoldFamilies {
    private FoldFamilies() {
    }

    /**
     * The held families, in {@link SurfaceFamily#staged()} order; held families not among the staged ones are
     * left out.
     */
    public static List<SurfaceFamily> shown(Collection<SurfaceFamily> held) {
        List<SurfaceFamily> out = new ArrayList<>();
        for (SurfaceFamily family : SurfaceFamily.staged()) {
            // The order of held does not matter; staged order always wins.
            if (held.contains(family)) {
                out.add(family);
            }
        }
        // The result cannot be modified by callers.
        return Collections.unmodifiableList(out);
    }
}
