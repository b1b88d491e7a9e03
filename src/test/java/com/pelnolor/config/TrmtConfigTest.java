/*
 * Exercises TrmtConfig's load and save cycle on a real file in a temporary folder. The first load
 * writes a full, commented file. Edits made to the text or through raw() survive a save and
 * reload, and preset rungs chosen in the presets category reshape the per-family figures. Every
 * test calls load first, because TrmtConfig's load and fields are static and later calls read
 * whatever file was loaded last. The presets.remembered category records the last rung applied, so
 * a new rung moves only the figures that still match the previous one.
 */
package com.pelnolor.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.surface.SurfaceFamily;
import com.pelnolor.util.ClientSettingRules;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrmtConfigTest {

    /**
     * JUnit gives each test its own empty folder, so every first load starts with no file and
     * writes the shipped defaults.
     */
    @TempDir
    Path dir;

    /** A first load writes every heading and setting with its comment; an edit to the file holds at the next load. */
    @Test
    void firstLoadWritesTheFileAndAnEditHolds() throws Exception {
        // The config subfolder does not exist yet, so load must create the parent folders before
        // it writes.
        File file = dir.resolve("config/pelnolor.cfg").toFile();
        TrmtConfig.load(file);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        ConfigFile raw = TrmtConfig.raw();
        assertTrue(raw.getCategoryNames().containsAll(Arrays.asList("presets", "presets.remembered", "client", "general",
                "healing", "multipliers", "trampling", "surfaces", "reinforce", "families.sand", "integration",
                "conversion", "faithful", "faithful.grass", "clientrules")));
        // families.sand is present but families.leaves is absent, so not every surface family gets
        // its own section.
        assertFalse(raw.hasCategory("families.leaves"));
        for (String name : raw.getCategoryNames()) {
            ConfigFile.Category category = raw.getCategory(name);
            assertFalse(category.getComment() == null || category.getComment().isEmpty(), name);
            // The written text shows each category by its last dotted segment followed by " {", so
            // a nested name such as faithful.grass appears as "grass {".
            assertTrue(text.contains(name.substring(name.lastIndexOf('.') + 1) + " {"), name);
            for (ConfigFile.Setting setting : category.getValues().values()) {
                assertFalse(setting.getComment() == null || setting.getComment().isEmpty(), name + "." + setting.getName());
                // Every setting must carry a finite minimum and maximum.
                assertTrue(Double.isFinite(setting.getMin()) && Double.isFinite(setting.getMax()));
            }
        }
        assertTrue(TrmtConfig.isFloat("families.sand", "thresholdMin"));
        assertEquals(FamilySettings.shipped(SurfaceFamily.SAND).stages, TrmtConfig.family(SurfaceFamily.SAND).stages);

        // The edit works on the raw text, so the I: and S: prefixes and the values 6 and own must
        // match exactly what the first load wrote; the second load must then read the edited
        // values back.
        Files.write(file.toPath(), text.replace("I:wearBackupHours=6", "I:wearBackupHours=12")
                .replace("S:settingsScreen=own", "S:settingsScreen=other").getBytes(StandardCharsets.UTF_8));
        TrmtConfig.load(file);
        assertEquals(12, TrmtConfig.wearBackupHours);
        assertEquals("other", TrmtConfig.settingsScreen);
    }

    /** A rung chosen in the file moves the figures still at the last rung's; a figure set by hand stays. */
    @Test
    void aChosenRungMovesOnlyTheFiguresAtTheLastRung() throws Exception {
        File file = dir.resolve("pelnolor.cfg").toFile();
        TrmtConfig.load(file);
        // Rungs and figures are set through raw() and take effect only after the save and load
        // that follow.
        TrmtConfig.raw().getCategory("presets").get("depth").set("none");
        TrmtConfig.raw().getCategory("families.dirt").get("maxSinkPixels").set("3");
        TrmtConfig.save();
        TrmtConfig.load(file);
        // Grass still held the previous rung's figure, so the none rung takes it to 0; dirt's
        // hand-set 3 differs from that figure and stays.
        assertEquals(0, TrmtConfig.family(SurfaceFamily.GRASS).maxSinkPixels);
        assertEquals(3, TrmtConfig.family(SurfaceFamily.DIRT).maxSinkPixels);

        // Custom applies no figures: grass keeps the 0 from none, while the remembered last rung
        // now reads custom.
        TrmtConfig.raw().getCategory("presets").get("depth").set("custom");
        TrmtConfig.save();
        TrmtConfig.load(file);
        assertEquals(0, TrmtConfig.family(SurfaceFamily.GRASS).maxSinkPixels);
        assertEquals("custom", TrmtConfig.raw().getCategory("presets.remembered").get("depthLastApplied").getString());
    }

    /** An unknown rung is applied as the default, so a later rung keeps a hand-set figure; the file keeps its comments. */
    @Test
    void anUnknownRungIsTheDefaultAndARungChangeKeepsTheComments() throws Exception {
        File file = dir.resolve("pelnolor.cfg").toFile();
        TrmtConfig.load(file);
        String first = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // warp is no rung, so it is applied as default; the later switch to slow then moves the
        // figures that still equal default's.
        Files.write(file.toPath(), first.replace("S:healing=default", "S:healing=warp").getBytes(StandardCharsets.UTF_8));
        TrmtConfig.load(file);
        TrmtConfig.raw().getCategory("families.grass").get("healDaysPerStage").set("7");
        TrmtConfig.raw().getCategory("presets").get("healing").set("slow");
        TrmtConfig.save();
        TrmtConfig.load(file);
        // Grass was set by hand to 7 and keeps it, while dirt still held the default figure, so
        // slow doubles it.
        assertEquals(7.0, TrmtConfig.family(SurfaceFamily.GRASS).healDaysPerStage);
        assertEquals(FamilySettings.shipped(SurfaceFamily.DIRT).healDaysPerStage * 2,
                TrmtConfig.family(SurfaceFamily.DIRT).healDaysPerStage);
        String last = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Counting the lines that start with # checks that saving after a rung change rewrites
        // values without dropping or duplicating comments.
        assertEquals(first.lines().filter(line -> line.trim().startsWith("#")).count(),
                last.lines().filter(line -> line.trim().startsWith("#")).count(), "comment lines");
    }

    /** A rule the book takes, an empty list or a long list included, is still a rule after the file is read again. */
    @Test
    void aRuleTheBookTakesSurvivesAReload() throws Exception {
        File file = dir.resolve("pelnolor.cfg").toFile();
        TrmtConfig.load(file);
        // set returns null when it takes a rule, and an empty list is taken as a suggestion.
        assertEquals(null, ClientSettingsBook.set("client.innerLayerTextures", "", ClientSettingRules.Strength.SUGGEST));
        String longList = String.join(",", java.util.Collections.nCopies(100, "a"));
        // A hundred-item list may be refused at FORCE; the check below accepts either outcome,
        // expecting FORCE if it was taken and the earlier SUGGEST if it was refused.
        String refused = ClientSettingsBook.set("client.innerLayerTextures", longList, ClientSettingRules.Strength.FORCE);
        // Reloading the file must bring the book's rules back from it, so a rule dropped at load
        // fails here.
        TrmtConfig.load(file);
        ClientSettingRules.Rule rule = ClientSettingsBook.get("client.innerLayerTextures");
        assertTrue(rule != null, "the rule is lost at the reload");
        assertEquals(refused == null ? ClientSettingRules.Strength.FORCE : ClientSettingRules.Strength.SUGGEST, rule.strength);
    }
}
