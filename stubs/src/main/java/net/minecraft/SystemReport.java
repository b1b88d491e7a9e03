// Stand-in for the game's SystemReport: only what this mod and the starts' crash reports call.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** The named details a crash report lists about the system and the mods. */
public class SystemReport {
    private final Map<String, String> details = new LinkedHashMap<>();

    public SystemReport() {
        setDetail("Minecraft Version", SharedConstants.getCurrentVersion().name());
        setDetail("Operating System", System.getProperty("os.name") + " (" + System.getProperty("os.arch") + ") version "
                + System.getProperty("os.version"));
        setDetail("Java Version", System.getProperty("java.version") + ", " + System.getProperty("java.vendor"));
    }

    public void setDetail(String name, String value) {
        details.put(name, value);
    }

    /** The details, one a line, as a crash report lists them. */
    public void appendToCrashReportString(StringBuilder report) {
        details.forEach((name, value) -> report.append("\t").append(name).append(": ").append(value).append("\n"));
    }
}
