/*
 * Checks the update notice. UpdateNotice parses a versions JSON listing builds per edition and
 * minimum dependency versions, and compares them with this build and the installed mods. It tells
 * joining players according to the general.updateNotice setting. The edition, the running version
 * and a mod-version lookup are static settings made before check() reads the file; playerJoined
 * then sends the stored lines. Listening keeps each chat line so the tests can compare them.
 */
package com.pelnolor.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.Trmt;
import com.pelnolor.config.ConfigFile;
import com.pelnolor.config.TrmtConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateNoticeTest {

    /**
     * Builds for one test edition (a critical 1.2.0, a pre-release 1.3.0-beta.1, a 1.0.0 flagged
     * bad, and 0.9), plus a 19.0.1 minimum for one dependency.
     */
    static final String VERSIONS = "{ \"builds\": { \"26.3-test\": ["
            + " { \"version\": \"1.2.0\", \"critical\": true }, { \"version\": \"1.3.0-beta.1\" },"
            + " { \"version\": \"1.0.0\", \"bad\": true }, { \"version\": \"0.9\" } ] },"
            + " \"dependencies\": { \"26.3-test\": { \"cloth_config\": { \"min\": \"19.0.1\" } } } }";

    /** A player whose chat lines are kept. */
    static final class Listening extends ServerPlayer {
        /**
         * Filled by sendSystemMessage in place of sending, one plain string per message.
         */
        final List<String> told = new ArrayList<>();

        Listening(MinecraftServer server, String name) {
            super(server.overworld(), name);
            // A connection makes the player count as played by a client, which Notices requires
            // before it says anything.
            connection = new ServerGamePacketListenerImpl(this);
        }

        @Override
        public void sendSystemMessage(Component message) {
            told.add(message.getString());
        }
    }

    @Test
    void whoIsToldFollowsTheSettingAndTheVersionFile(@TempDir Path dir) throws IOException {
        Path versions = dir.resolve("versions.json");
        Files.write(versions, VERSIONS.getBytes(StandardCharsets.UTF_8));
        // Running 1.0.0, the build flagged bad, against a critical 1.2.0 gives the known-issues
        // line naming 1.2.0.
        Trmt.useVersion("1.0.0");
        UpdateNotice.edition("26.3-test", false, new String[][] {{"cloth_config", "Cloth Config"}});
        // Reports 19.0.0 for the dependency, below its 19.0.1 minimum, which adds the second line;
        // every other id gives null.
        UpdateNotice.modVersions(id -> "cloth_config".equals(id) ? "19.0.0" : null);
        UpdateNotice.check(versions.toString(), false);

        MinecraftServer server = new MinecraftServer(dir.resolve("world"));
        server.start();
        String[] expected = {"[TRMT: Reimagined] 1.0.0 has known issues, and 1.2.0 is the build to use.",
            "  Cloth Config 19.0.0 is older than the 19.0.1 this mod needs."};
        // operators tells only the operator, everyone tells both, and off tells neither; each
        // round loads a fresh settings file.
        for (String who : new String[] {"operators", "everyone", "off"}) {
            settings(dir, who);
            Listening operator = new Listening(server, "op");
            Listening player = new Listening(server, "player");
            UpdateNotice.playerJoined(operator, true);
            UpdateNotice.playerJoined(player, false);
            assertEquals("off".equals(who) ? List.of() : List.of(expected), operator.told, who);
            assertEquals("everyone".equals(who) ? List.of(expected) : List.of(), player.told, who);
        }
    }

    @Test
    void releasesOnlyUnlessAllOrThisBuildIsEarly() {
        // 1.3.0-beta.1 is offered only when asking for all builds, or when the running build is
        // itself a pre-release such as 1.3.0-alpha.2.
        assertEquals("1.2.0", UpdateNotice.answer(VERSIONS, "26.3-test", "1.1.0", false).newer);
        assertEquals("1.3.0-beta.1", UpdateNotice.answer(VERSIONS, "26.3-test", "1.1.0", true).newer);
        assertEquals("1.3.0-beta.1", UpdateNotice.answer(VERSIONS, "26.3-test", "1.3.0-alpha.2", false).newer);
        // Running the critical build itself leaves nothing critical to announce.
        assertEquals(null, UpdateNotice.answer(VERSIONS, "26.3-test", "1.2.0", false).critical);
        // An edition missing from builds gives an answer whose text says so.
        assertTrue(UpdateNotice.answer(VERSIONS, "26.3-other", "1.1.0", false).said.contains("no builds"));
    }

    @Test
    void anUnreadableFileTellsNoOne(@TempDir Path dir) throws IOException {
        settings(dir, "everyone");
        UpdateNotice.edition("26.3-test", false, new String[0][]);
        // A file that does not exist counts as unreadable: nobody is told, and the second report
        // line says it could not be read.
        UpdateNotice.check(dir.resolve("missing.json").toString(), false);
        MinecraftServer server = new MinecraftServer(dir.resolve("world"));
        server.start();
        Listening player = new Listening(server, "player");
        UpdateNotice.playerJoined(player, false);
        assertEquals(List.of(), player.told);
        assertTrue(UpdateNotice.report().get(1).contains("could not be read"));
    }

    /** Loads a settings file whose general.updateNotice says who is told. */
    private static void settings(Path dir, String who) {
        File file = dir.resolve("pelnolor-" + who + ".cfg").toFile();
        ConfigFile written = new ConfigFile(file);
        // Asking for the value with who as its default writes it into the file, which save()
        // stores for TrmtConfig.load to read.
        written.getString("updateNotice", "general", who, "", null);
        written.save();
        TrmtConfig.load(file);
    }
}
