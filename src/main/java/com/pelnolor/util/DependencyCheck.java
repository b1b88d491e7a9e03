package com.pelnolor.util;

import com.pelnolor.Trmt;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * What the version file asks of the mods this one needs. The file is JSON; its
 * {@code "dependencies"} object holds one object per edition, and that one object per mod id
 * with the lowest version that works and the one to use:
 *
 * <pre>
 * { "dependencies": { "26.3-neoforge": { "cloth_config": { "min": "19.0.1", "recommended": "19.0.147" } } } }
 * </pre>
 */
public final class DependencyCheck {

    private DependencyCheck() {
        // static only
    }

    /**
     * {@code {min, recommended}} for a mod on an edition, the recommended one being the minimum
     * when the file names none; null when the file is absent, unreadable or asks nothing of it.
     */
    public static String[] floor(String versionFileText, String platform, String modId) {
        if (versionFileText == null || platform == null || modId == null) {
            return null;
        }
        try {
            JsonObject asked = object(object(object(JsonParser.parseString(versionFileText),
                    "dependencies"), platform), modId);
            if (asked == null || !asked.has("min")) {
                return null;
            }
            String min = asked.get("min").getAsString();
            return new String[] {min, asked.has("recommended") ? asked.get("recommended").getAsString() : min};
        } catch (RuntimeException unreadable) {
            Trmt.LOG.debug("The version file could not be read for {} on {}", modId, platform, unreadable);
            return null;
        }
    }

    /** As {@link UpdateCheck#compare}: below zero when {@code a} is the older version. */
    public static int compare(String a, String b) {
        return UpdateCheck.compare(a, b);
    }

    /** The member of a JSON object that is itself an object, or null. */
    private static JsonObject object(JsonElement in, String name) {
        if (in == null || !in.isJsonObject()) {
            return null;
        }
        JsonElement member = in.getAsJsonObject().get(name);
        return member != null && member.isJsonObject() ? member.getAsJsonObject() : null;
    }
}
