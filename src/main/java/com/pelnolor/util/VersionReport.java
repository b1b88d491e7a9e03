package com.pelnolor.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The version report as lines: this mod's version and edition, the newest build
 * the update check knows of, and for each required dependency its installed
 * version, its floor and the advice when it is older than recommended. Pure
 * strings out of pure inputs.
 */
public final class VersionReport {
    private VersionReport() {}

    /**
     * @param context  contents of the version file; null when the file has not
     *                 been read, so each requirement says so instead of guessing
     * @param answer   what the update check said, or null when it has not been asked
     * @param platform edition this jar is built for
     * @param required installed dependencies as {modId, displayName, version};
     *                 a null version means the mod is not installed
     */
    public static List<String> lines(String model, String version, String platform,
            UpdateCheck.Answer answer, String context, String[][] required) {
        List<String> lines = new ArrayList<>();
        lines.add(model + " " + version + " (" + platform + ")");
        lines.add(newest(version, answer));
        // A null list gives no dependency lines, and entries shorter than three fields are
        // skipped.
        for (String[] dep : required == null ? new String[0][] : required) {
            if (dep == null || dep.length < 3) continue;
            // Passing whether the file was read lets a null floor say "not read yet" rather than
            // "asks nothing".
            lines.add(required(dep[1], dep[2], DependencyCheck.floor(context, platform, dep[0]), context != null));
        }
        return lines;
    }

    static String newest(String version, UpdateCheck.Answer answer) {
        if (answer == null)
            return "The newest build has not been asked for yet: the server reads the version file as it starts, unless general.updateNotice is off.";
        // Checked before the plain newer case, so a bad current build gets the stronger advice and
        // never the milder "is out" line.
        if (answer.newer != null && answer.bad)
            return version + " has known issues, and " + answer.newer + " is the build to use.";
        if (answer.newer != null)
            return answer.newer + " is out for this jar"
                    + (answer.critical != null ? ", and " + answer.critical + " was critical for it" : "") + ".";
        // Reached when the answer names no newer build.
        return "Update check: " + answer.said + ".";
    }

    static String required(String name, String version, String[] floor, boolean hadContext) {
        if (version == null) return name + " is not installed, and this mod needs it.";
        if (floor == null)
            return name + " " + version + (hadContext
                    ? " - the version file asks nothing of it."
                    : " - the version file has not been read yet.");
        String min = floor[0];
        String recommended = floor[1];
        // The recommended version is named only when it is strictly newer than the floor; when
        // they are equal it would just repeat the minimum.
        boolean notched = DependencyCheck.compare(recommended, min) > 0;
        // Below the floor, version is older than min, so the recommended one needs no further
        // comparison.
        if (DependencyCheck.compare(version, min) < 0)
            return name + " " + version + " is older than the " + min + " this mod needs"
                    + (notched ? "; " + recommended + " is recommended" : "") + ".";
        return name + " " + version + " - needs " + min + " or newer"
                + (notched && DependencyCheck.compare(version, recommended) < 0
                        ? "; " + recommended + " is recommended"
                        : "") + ".";
    }
}
