/*
 * Runs the Fabric host start with console scripts to check ground wear end to end. Walking wears
 * grass, and the wear survives a save and a restart. A chunk whose saved palette names
 * trmt:eroded_grass_block with stage 2 loads as grass with a stage-2 record. Named and latest wear
 * backups refill chunks that lost their wear. run() uses Starts.run, while runTicking() starts its
 * own Java process so it can tick one at a time until a given line appears before sending the
 * rest.
 */
package com.pelnolor.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.Starts;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.RegionFileStorage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Wear made, kept, converted and restored through the Fabric start, as a server's players and operator see it. */
class WearFromTheStartTest {

    /**
     * Two round trips between x 8 and x 0, crossing x 4, where the tests look.
     */
    private static final String WALK = "join Alex\nwalk Alex 8 0\nwalk Alex 0 0\nwalk Alex 8 0\nwalk Alex 0 0\n";

    private static String run(Path game, String console) throws Exception {
        Starts.Ran ran = Starts.run("host.FabricStart", game, console);
        assertEquals(0, ran.exit(), ran.output());
        return ran.output();
    }

    /**
     * Runs the start, types the first lines, then ticks it a tick at a time until a line says
     * {@code awaited} (the server takes work from its background threads between ticks), then types
     * the rest.
     */
    private static String runTicking(Path game, String first, String awaited, String rest, String... options) throws Exception {
        // Uses the running Java and the test's class path, so the start class is found directly.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "host.FabricStart", game.toString()));
        command.addAll(List.of(options));
        // Errors are merged into the output, so both the asserts and the failure messages see
        // them.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
                BufferedReader read = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            in.write(first);
            // Each round sends one tick and reads until the Ticked line answers it, for at most
            // 500 rounds; if the awaited line never shows, the rest is sent anyway and the asserts
            // report it.
            for (int tries = 0; out.indexOf(awaited) < 0 && tries < 500; tries++) {
                in.write("tick\n");
                in.flush();
                for (String line = read.readLine(); line != null; line = read.readLine()) {
                    out.append(line).append('\n');
                    if (line.startsWith("Ticked")) {
                        break;
                    }
                }
                // A short pause lets background work progress between ticks.
                Thread.sleep(10);
            }
            in.write(rest);
            // Closing the input ends the console, and reading to the end collects everything the
            // process writes before it exits.
            in.close();
            read.lines().forEach(line -> out.append(line).append('\n'));
        }
        // A hung start fails after 120 seconds and does not block the test run.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), out.toString());
        assertEquals(0, process.exitValue(), out.toString());
        return out.toString();
    }

    /** The line a look at 4, -61, 0 printed. */
    private static String looked(String output) {
        // The last matching line wins; with none, the whole output is returned so the assert
        // message shows it.
        return output.lines().filter(line -> line.startsWith("4, -61, 0: ")).reduce((a, b) -> b).orElse(output);
    }

    @Test
    void walkingWearsGrassAndTheWearOutlastsASaveAndARestart(@TempDir Path game) throws Exception {
        String walked = looked(run(game, WALK + "look 4 -61 0\nsave\nstop\n"));
        assertTrue(walked.startsWith("4, -61, 0: minecraft:grass_block, wear record: family GRASS"), walked);
        // The wear is not zero: the line does not end with wear 0.0.
        assertFalse(walked.endsWith("wear 0.0"), walked);

        assertEquals(walked, looked(run(game, "look 4 -61 0\nstop\n")), "the same wear after a new start");
    }

    @Test
    void aChunkSavedWithTheOriginalModsGrassComesBackAsGrassWithItsWear(@TempDir Path game) throws Exception {
        // 20 >> 4 = 1 puts this block in chunk 1, 1, the chunk rewritten below; the dirt square is
        // later checked to have no wear record.
        run(game, "/setblock 20 -61 20 minecraft:dirt\nsave\nstop\n");
        RegionFileStorage region = new RegionFileStorage(game.resolve("world/region"));
        ChunkPos pos = new ChunkPos(1, 1);
        // Reads the saved chunk as NBT straight from the region files, with no server running.
        CompoundTag chunk = region.read(pos);
        ListTag sections = chunk.getListOrEmpty("sections");
        int renamed = 0;
        for (int i = 0; i < sections.size(); i++) {
            ListTag palette = sections.getCompoundOrEmpty(i).getCompoundOrEmpty("block_states").getListOrEmpty("palette");
            for (int j = 0; j < palette.size(); j++) {
                CompoundTag entry = palette.getCompoundOrEmpty(j);
                // Blocks refer to palette indexes, so renaming the grass entry and giving it a
                // stage property turns every grass block of that section into the eroded block at
                // once.
                if (entry.getStringOr("Name", "").equals("minecraft:grass_block")) {
                    entry.putString("Name", "trmt:eroded_grass_block");
                    CompoundTag properties = new CompoundTag();
                    properties.putString("stage", "2");
                    entry.put("Properties", properties);
                    renamed++;
                }
            }
        }
        // Exactly one entry: the flat world has grass in one section, in one palette slot.
        assertEquals(1, renamed, "the saved chunk names grass once");
        region.write(Map.of(pos, chunk));

        // 21, -61, 21 was grass and comes back as grass with stage 2, while the dirt at 20, -61,
        // 20 has no record.
        String out = run(game, "look 21 -61 21\nlook 20 -61 20\nsave\nstop\n");
        assertTrue(out.contains("21, -61, 21: minecraft:grass_block, wear record: family GRASS, stage 2"), out);
        assertTrue(out.contains("20, -61, 20: minecraft:dirt, no wear record"), out);
        // Another start shows that the converted record was saved.
        String kept = run(game, "look 21 -61 21\nstop\n");
        assertTrue(kept.contains("21, -61, 21: minecraft:grass_block, wear record: family GRASS, stage 2"), kept);
    }

    @Test
    void aNamedBackupPutsBackTheWearOfAChunkThatLostIt(@TempDir Path game) throws Exception {
        // A backup is first due once the play has warmed up, 6000 ticks.
        String walked = looked(run(game, WALK + "look 4 -61 0\nsave\ntick 6000\nstop\n"));
        String backup;
        // The first file listed in the backups folder gives the backup's name.
        try (Stream<Path> backups = Files.list(game.resolve("world/pelnolor/backups"))) {
            backup = backups.findFirst().orElseThrow().getFileName().toString();
        }
        // The chunk is made anew, without the wear.
        Files.delete(game.resolve("world/region/r.0.0.mca"));

        // The look before the restore finds no record, since the chunk was made anew.
        String out = runTicking(game, "look 4 -61 0\n/trmt wear restore " + backup + "\n", "Restoring wear",
                "look 4 -61 0\nsave\nstop\n");
        assertTrue(out.contains("4, -61, 0: minecraft:grass_block, no wear record"), out);
        // Exactly one loaded chunk was refilled straight away.
        assertTrue(out.contains("1 loaded chunk filled now"), out);
        // The backup was taken while the wear healed a little, and it heals on from there.
        assertWearNear(walked, looked(out), "the wear as the backup took it");
        assertWearNear(walked, looked(run(game, "look 4 -61 0\nstop\n")), "and it stays");
    }

    @Test
    void aNamedRestoreLeavesTheLostChunksItDoesNotHoldToTheLatest(@TempDir Path game) throws Exception {
        // Chunks 0, 0 and 2, 0 saved before any wear; the backup then holds the wear of 0, 0 alone.
        Starts.run("host.FabricStart", game, "join Alex\n/setblock 10 -61 10 minecraft:dirt\n/setblock 40 -61 10 minecraft:dirt\nstop\n", "--client");
        // The region file as it was before any walking, to be written back later.
        byte[] unworn = Files.readAllBytes(game.resolve("world/region/r.0.0.mca"));
        // The first walk wears chunk 0, 0 before the backup at 6000 ticks; the walks around x 40
        // come after it, so that backup holds no wear for chunk 2, 0.
        Starts.run("host.FabricStart", game, WALK + "save\ntick 6000\nwalk Alex 40 0\n"
                + "walk Alex 44 0\nwalk Alex 36 0\n".repeat(4) + "save\nstop\n", "--client");
        String backup;
        try (Stream<Path> backups = Files.list(game.resolve("world/pelnolor/backups"))) {
            backup = backups.findFirst().orElseThrow().getFileName().toString();
        }
        // Both chunks lose their wear; the named restore puts back 0, 0, and the latest 2, 0.
        Files.write(game.resolve("world/region/r.0.0.mca"), unworn);
        String out = runTicking(game, "join Alex\nlook 40 -61 0\n/trmt wear restore " + backup + "\n", "Restoring wear",
                "/trmt wear restore latest\ntick\nlook 40 -61 0\nstop\n", "--client");
        assertTrue(out.contains("40, -61, 0: minecraft:grass_block, no wear record"), out);
        // The last look at 40, -61, 0, made after restoring latest, must show a grass record
        // again.
        assertTrue(out.lines().filter(line -> line.startsWith("40, -61, 0: ")).reduce((a, b) -> b).orElse(out)
                .startsWith("40, -61, 0: minecraft:grass_block, wear record: family GRASS"), out);
    }

    /** The same record but for a little healing: family, stage and sink equal, wear within a tenth. */
    private static void assertWearNear(String expected, String actual, String what) {
        // Everything before the wear value that follows sink must match exactly.
        String head = expected.substring(0, expected.indexOf(", wear ", expected.indexOf("sink")));
        assertTrue(actual.startsWith(head), what + ": " + actual);
        // Healing between the backup and the look may move the wear by up to 0.1.
        assertEquals(wearOf(expected), wearOf(actual), 0.1, what + ": " + actual);
    }

    private static double wearOf(String looked) {
        // The wear value is the text after the ", wear " that follows sink, up to the next space.
        String rest = looked.substring(looked.indexOf(", wear ", looked.indexOf("sink")) + ", wear ".length());
        return Double.parseDouble(rest.substring(0, rest.indexOf(' ')));
    }
}
