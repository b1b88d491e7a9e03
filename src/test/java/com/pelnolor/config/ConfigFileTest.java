/*
 * Tests ConfigFile, a sectioned config in the Forge manner. Its typed getters create settings with
 * defaults, ranges and comments, and dotted heading names bring in their parent headings. The
 * tests also cover saving, reading back, and holding or defaulting bad values on read. Each test
 * uses its own file in the temporary directory; a file that does not exist yet reads as empty, so
 * each getter returns its default.
 */
package com.pelnolor.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigFileTest {

    @TempDir
    Path dir;

    /** get names the heading first; the typed getters name the setting first, as Forge's do. */
    @Test
    void forgeArgumentOrders() {
        ConfigFile config = new ConfigFile(dir.resolve("a.cfg").toFile());
        // Here faithful is the setting and presets the heading.
        assertTrue(config.getBoolean("faithful", "presets", true, "switch"));
        assertEquals(3, config.getInt("stages", "families.sand", 3, 1, 15, "stages"));
        // get takes the heading first, so clientrules is the heading and rules the setting.
        config.get("clientrules", "rules", new String[]{"x"}, "rules");
        assertTrue(config.getCategory("presets").keySet().contains("faithful"));
        assertTrue(config.getCategory("families.sand").keySet().contains("stages"));
        assertTrue(config.getCategory("clientrules").keySet().contains("rules"));
        // faithful exists only as a setting, so no heading has that name.
        assertFalse(config.hasCategory("faithful"));
        // Headings are listed in first-use order, and families.sand brings in its parent families
        // just before it.
        assertEquals(Arrays.asList("presets", "families", "families.sand", "clientrules"),
                config.getCategoryNames());
    }

    /** What is saved reads back the same: values, lists, headings, order and comments. */
    @Test
    void saveRoundTrip() throws Exception {
        File file = dir.resolve("b.cfg").toFile();
        ConfigFile config = new ConfigFile(file);
        config.setCategoryComment("general", "The general heading.");
        config.getInt("count", "general", 5, 1, 10, "A count.");
        config.getBoolean("on", "general", false, "A switch.");
        // Setting values after the getters moves them off their defaults, so the saved file holds
        // true and 7.
        config.getCategory("general").get("on").set(true);
        config.getCategory("general").get("count").set(7);
        config.get("general.inner", "words", new String[]{"a", "b c"}, "Some words.");
        config.get("general.inner", "days", new double[]{1.5, 2}, "Days.", 0, 10, true, 2);
        config.getString("pick", "general.inner", "one", "A pick.", new String[]{"one", "two"});
        config.save();

        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("# The general heading."));
        // The saved comment adds the range and default after the setting's own text.
        assertTrue(text.contains("# A count. [range: 1 ~ 10, default: 5]"));

        ConfigFile again = new ConfigFile(file);
        assertEquals(7, again.getInt("count", "general", 5, 1, 10, "A count."));
        assertTrue(again.getBoolean("on", "general", false, "A switch."));
        assertArrayEquals(new String[]{"a", "b c"}, again.get("general.inner", "words", new String[0], "").getStringList());
        assertArrayEquals(new double[]{1.5, 2}, again.get("general.inner", "days", new double[0], "", 0, 10, true, 2)
                .getDoubleList());
        assertEquals(Arrays.asList("general", "general.inner"), again.getCategoryNames());
        // The order of settings inside a heading survives the save: count comes before on.
        assertEquals(List.of("count", "on"), List.copyOf(again.getCategory("general").keySet()));
        // A file just read, and then asked for with matching getters, reports no change.
        assertFalse(again.changed());
    }

    /** A value out of range is held to it, one that does not read or is not offered gives the default. */
    @Test
    void readingHoldsToBoundsAndChoices() throws Exception {
        File file = dir.resolve("c.cfg").toFile();
        Files.write(file.toPath(), ("general {\n    I:big=99\n    I:bad=x\n    D:low=-3\n    S:pick=three\n"
                + "    B:on=maybe\n}\n").getBytes(StandardCharsets.UTF_8));
        ConfigFile config = new ConfigFile(file);
        // 99 is above the maximum of 10, so getInt gives 10; below, x does not parse, so the
        // default 5 comes back.
        assertEquals(10, config.getInt("big", "general", 5, 1, 10, ""));
        assertEquals(5, config.getInt("bad", "general", 5, 1, 10, ""));
        // -3 is below the minimum of 0.5, so the result is 0.5.
        assertEquals(0.5F, config.getFloat("low", "general", 1.0F, 0.5F, 2.0F, ""));
        // three is not among the offered choices, so the default one comes back.
        assertEquals("one", config.getString("pick", "general", "one", "", new String[]{"one", "two"}));
        // maybe is not a boolean, so the default true comes back.
        assertTrue(config.getBoolean("on", "general", true, ""));
        ConfigFile.Setting big = config.getCategory("general").get("big");
        // The setting keeps the raw text 99 while getInt clamps it, and it records the maximum of
        // 10 passed to getInt.
        assertEquals("99", big.getString());
        assertEquals(10.0, big.getMax());
    }

    /** A text value ending with an opening brace reads back as that value, and the settings after it stay under their heading. */
    @Test
    void aValueEndingWithABraceReadsBack() throws Exception {
        File file = dir.resolve("d.cfg").toFile();
        ConfigFile config = new ConfigFile(file);
        config.getString("open", "general", "x", "A text.", null);
        // The value ends in an opening brace, the same sign the file uses to open a heading.
        config.getCategory("general").get("open").set("a {");
        config.getInt("count", "general", 5, 1, 10, "A count.");
        config.getCategory("general").get("count").set(7);
        config.save();

        ConfigFile again = new ConfigFile(file);
        assertEquals("a {", again.getString("open", "general", "x", "A text.", null));
        assertEquals(7, again.getInt("count", "general", 5, 1, 10, "A count."));
        // general stays the only heading, so the saved value was not read as a new section and
        // count stayed under general.
        assertEquals(List.of("general"), again.getCategoryNames());
    }
}
