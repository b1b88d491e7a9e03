package com.pelnolor.original;

import java.util.Locale;

/** The namespaces of the original mod's blocks. */
public final class OriginalBlocks {
    private static final String[] NAMESPACES = { "trmt" };

    private OriginalBlocks() { }

    public static String[] namespaces() { return NAMESPACES.clone(); }

    /** Whether a block name belongs to one of the original mod's namespaces. */
    public static boolean standsAside(String name) {
        if (name == null) return false;
        // A colon at 0 means an empty namespace, so ":x" and names without a colon both fail.
        int colon = name.trim().indexOf(':');
        if (colon <= 0) return false;
        // The namespace is compared in lower case, so "TRMT:x" counts.
        String namespace = name.trim().substring(0, colon).toLowerCase(Locale.ROOT);
        for (String n : NAMESPACES) if (n.equals(namespace)) return true;
        return false;
    }
}
