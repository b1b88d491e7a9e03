package com.pelnolor.server;

import com.pelnolor.Trmt;
import com.pelnolor.util.Support;

import net.minecraft.SystemReport;

/** The crash report detail telling a report which mod version produced it. */
public final class CrashLine {

    private CrashLine() {}

    /**
     * Writes the version into the report's details. Any failure here is ignored so
     * that it cannot disturb the crash report itself.
     */
    public static void into(SystemReport details) {
        // Only RuntimeException is swallowed, so a failing version lookup or detail write leaves
        // the rest of the report intact.
        try { details.setDetail("TRMT: Reimagined", Support.crashDetail(Trmt.version())); }
        catch (RuntimeException ignored) {}
    }
}
