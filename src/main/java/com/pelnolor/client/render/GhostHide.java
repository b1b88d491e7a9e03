package com.pelnolor.client.render;

import java.util.Locale;

/**
    The benchmark switch that hides the ghost's faces, so a rebuild can be
    timed with and without them; it works only for renderers that draw the
    ghost through its model.
 */
public final class GhostHide {

    private GhostHide() {}

    /** Whether the property's value switches the hide on: "true", "on" or "1". */
    public static boolean switchedOn(String propertyValue) {
        if (propertyValue == null) return false;
        final String value = propertyValue.trim().toLowerCase(Locale.ROOT);
        return value.equals("true") || value.equals("on") || value.equals("1");
    }

    /** Whether the hide works for this seat: vanilla and Sodium draw the ghost through its model, with or without Iris. */
    public static boolean forSeat(String seat) {
        if (seat == null) return false;
        final String renderer = seat.split("\\+", 2)[0];
        return renderer.equals("vanilla") || renderer.equals("sodium");
    }
}
