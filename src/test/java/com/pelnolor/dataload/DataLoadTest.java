/*
 * Checks how DataLoad gathers surface-family data from three sources: JSON files under
 * config/trmtr, the mod's own shipped data found on the class path, and plugins inside mod jars.
 * The first test drives DataLoad.read directly with a supplied mod list. The parameterized test
 * builds a plugin jar at run time, compiles it against the API, starts a whole host through
 * Starts.run for each loader, and reads its console output. A config is loaded into the temporary
 * game folder before each test, so every run starts from shipped settings.
 */
package com.pelnolor.dataload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.Starts;
import com.pelnolor.api.TrmtrPlugin;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.data.DataProblems;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class DataLoadTest {

    @TempDir
    Path game;

    @BeforeEach
    void configHere() {
        // Each test gets a new game folder, so this load always writes a fresh config.
        TrmtConfig.load(game.resolve("config/pelnolor.cfg").toFile());
    }

    /**
     * Passes -1 and empty collections for the other arguments and keeps only the family value of
     * the answer.
     */
    private static Object familyOf(String block) {
        return DataLoad.table().family(block, -1, Collections.emptyMap(), Collections.emptyList()).value("family");
    }

    /**
     * Writes under the game folder, creating parent folders first, and returns the path written.
     */
    private Path write(String path, String text) throws Exception {
        Path file = game.resolve(path);
        Files.createDirectories(file.getParent());
        return Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void theConfigFolderMovesABlockAndABadFileIsRefusedWithItsProblem() throws Exception {
        write("config/trmtr/test/families/moved.json",
                "{ \"format\": 1, \"entries\": [ { \"blocks\": [\"minecraft:dirt\"], \"family\": \"cobble\" } ] }");
        // bad.json lacks a format field, so it should be refused whole and logged as the only
        // problem.
        write("config/trmtr/test/families/bad.json", "{ \"entries\": [] }");
        // The mod's own jar, as the class path holds its shipped data.
        Path own = Paths.get(DataLoadTest.class.getResource("/assets/pelnolor/trmtr").toURI()).getParent().getParent().getParent();
        DataLoad.useMods(() -> List.of(new DataFiles.ModFile("pelnolor.jar", List.of(own), List.of("pelnolor"))));

        DataLoad.read();

        // The config folder's entry decides dirt's family.
        assertEquals("cobble", familyOf("minecraft:dirt"));
        assertEquals("nether", familyOf("minecraft:netherrack"), "the mod's own data places what detection cannot");
        List<DataProblems.Problem> problems = DataLoad.table().problems();
        // Exactly one problem is expected, so moved.json and the shipped data must load without
        // complaint.
        assertEquals(1, problems.size(), problems.toString());
        assertEquals(DataProblems.Problem.Outcome.FILE_REFUSED, problems.get(0).outcome);
        assertTrue(problems.get(0).line().contains("config/trmtr/test/families/bad.json"), problems.get(0).line());
        assertTrue(problems.get(0).line().contains("no \"format\""), problems.get(0).line());
    }

    /** A mod's jar holding a TRMTR plugin that files red sand as gravel, with the given other files (path, text). */
    private Path loamJar(Path jar, String... files) throws Exception {
        // The plugin source is written into the game folder and registers one data file through
        // the Registrar, placing red sand in gravel.
        Path source = write("src/com/example/loam/LoamPlugin.java", "package com.example.loam;\n"
                + "public class LoamPlugin implements com.pelnolor.api.TrmtrPlugin {\n"
                + "  public void register(com.pelnolor.api.Registrar registrar) {\n"
                + "    registrar.data(\"families/loam.json\", \"{\\\"format\\\": 1, \\\"entries\\\": "
                + "[{\\\"blocks\\\": [\\\"minecraft:red_sand\\\"], \\\"family\\\": \\\"gravel\\\"}]}\");\n"
                + "  }\n}\n");
        // The API's own code location serves as the compile class path, so the plugin compiles
        // against the real interface.
        String api = Paths.get(TrmtrPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        Path classes = Files.createDirectories(game.resolve("classes"));
        // The system compiler returns 0 on success, and getSystemJavaCompiler gives null on a
        // runtime without one, so this test needs a full JDK.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", api, "-d", classes.toString(), source.toString()));
        Files.createDirectories(jar.getParent());
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            // plugin.json under assets/loam/trmtr names the class to load.
            out.putNextEntry(new JarEntry("assets/loam/trmtr/plugin.json"));
            out.write("{ \"format\": 1, \"class\": \"com.example.loam.LoamPlugin\" }".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new JarEntry("com/example/loam/LoamPlugin.class"));
            out.write(Files.readAllBytes(classes.resolve("com/example/loam/LoamPlugin.class")));
            // Extra files come as path and text pairs; the i + 1 bound skips a trailing path that
            // has no text.
            for (int i = 0; i + 1 < files.length; i += 2) {
                out.putNextEntry(new JarEntry(files[i]));
                out.write(files[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return jar;
    }

    /** On each start: the plugin jar in mods/ loads, and a recipe guarded by pelnolor:settings loads by its switch. */
    @ParameterizedTest
    @ValueSource(strings = {"host.FabricStart", "host.NeoForgeStart"})
    void aPluginJarInModsLoadsAndTheSettingsSwitchGuardsARecipe(String start) throws Exception {
        // Both a Fabric and a NeoForge mod descriptor go in, so one jar serves whichever host the
        // parameter starts.
        loamJar(game.resolve("mods/loam.jar"), "fabric.mod.json", "{\"schemaVersion\": 1, \"id\": \"loam\", \"version\": \"1\"}",
                "META-INF/neoforge.mods.toml", "[[mods]]\nmodId = \"loam\"\nversion = \"1\"\n");
        // Two recipes are each guarded by one setting under both loaders' condition keys: on names
        // general.enabled and off names general.groundWearsAway. The expected output has the first
        // loaded and the second left out under the shipped settings.
        for (String[] recipe : new String[][] {{"on", "general.enabled"}, {"off", "general.groundWearsAway"}}) {
            write("world/datapacks/switches/data/demo/recipe/" + recipe[0] + ".json", "{\"fabric:load_conditions\": "
                    + "[{\"condition\": \"pelnolor:settings\", \"settings\": [\"" + recipe[1] + "\"]}], \"neoforge:conditions\": "
                    + "[{\"type\": \"pelnolor:settings\", \"settings\": [\"" + recipe[1] + "\"]}]}");
        }

        // The script asks for red sand's data, then stops the server, so run returns with the
        // captured output.
        Starts.Ran ran = Starts.run(start, game, "/trmt data minecraft:red_sand\nstop\n");

        assertTrue(ran.output().contains("loaded the plugin com.example.loam.LoamPlugin of mod loam"), ran.output());
        assertTrue(ran.output().contains("family: gravel (mod loam"), ran.output());
        assertTrue(ran.output().contains("Recipes loaded: [demo:on]; left out by their conditions: [demo:off]"), ran.output());
    }
}
