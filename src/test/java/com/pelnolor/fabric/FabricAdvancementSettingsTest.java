/*
 * Checks the pelnolor:settings load condition. FabricAdvancementSettings.register binds the
 * condition, and Fabric's ResourceConditions.loads then judges each JSON object by the boolean
 * settings it names as category.key. The settings are read as they stand at each check.
 */
package com.pelnolor.fabric;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnolor.config.TrmtConfig;

import java.nio.file.Path;

import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Data guarded by the condition {@code pelnolor:settings} loads only while the switches it names are on. */
class FabricAdvancementSettingsTest {

    @TempDir
    Path dir;

    /**
     * Wraps the quoted names in a fabric:load_conditions array beside empty criteria, the shape of
     * an advancement file.
     */
    private static JsonObject guardedBy(String settings) {
        return JsonParser.parseString("{\"fabric:load_conditions\": [{\"condition\": \"pelnolor:settings\", "
                + "\"settings\": [" + settings + "]}], \"criteria\": {}}").getAsJsonObject();
    }

    @Test
    void loadsWhileEveryNamedSwitchIsOnAndNotOtherwise() {
        // Default settings come from a config file in the temp folder, loaded before the condition
        // is registered.
        TrmtConfig.load(dir.resolve("pelnolor.cfg").toFile());
        FabricAdvancementSettings.register();

        // Both switches are on by default.
        assertTrue(ResourceConditions.loads(guardedBy("\"general.enabled\", \"reinforce.enabled\""), null));
        // groundWearsAway is off by default, so one off switch is enough to block loading.
        assertFalse(ResourceConditions.loads(guardedBy("\"general.enabled\", \"general.groundWearsAway\""), null),
                "a switch that is off");
        assertFalse(ResourceConditions.loads(guardedBy("\"general.noSuchSwitch\""), null), "no such setting");
        // An unknown name and a number setting both block loading, just as an off switch does.
        assertFalse(ResourceConditions.loads(guardedBy("\"general.minY\""), null), "a number is no switch");

        // Turning the switch on through the raw config, with no reload, lets the same object load.
        TrmtConfig.raw().getCategory("general").get("groundWearsAway").set(true);
        assertTrue(ResourceConditions.loads(guardedBy("\"general.enabled\", \"general.groundWearsAway\""), null),
                "read as the settings stand");
    }
}
