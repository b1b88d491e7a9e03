// Stand-in for the game's SystemReport: only what this mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** The named details a crash report lists about the system and the mods. */
public class SystemReport {
    private final Map<String, String> details = new LinkedHashMap<>();

    public void setDetail(String name, String value) {
        details.put(name, value);
    }
}
