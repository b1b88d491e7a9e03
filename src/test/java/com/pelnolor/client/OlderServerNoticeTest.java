/*
 * Runs the client start against a server of an older build, leaving and joining again once, and
 * counts how often the full older-build notice reached chat.
 */
package com.pelnolor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnolor.Starts;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The older-server notice, in the client start's joined form: the client plays on a server of an older build. */
class OlderServerNoticeTest {
    @TempDir
    Path game;

    @Test
    void olderServerIsToldOnceAVisit() throws Exception {
        Starts.Ran ran = Starts.run("host.FabricStart", game, "join Alex\ntick 2\nleave Alex\ntick\njoin Alex\ntick 2\nstop\n",
                "--client", "--build", "1.2.0", "--server-build", "1.1.4");
        assertEquals(0, ran.exit(), ran.output());
        // The pattern spans all three notice lines with both builds; two matches, one per join,
        // mean it is told on each visit.
        Matcher told = Pattern.compile("Chat: \\[TRMT: Reimagined] This server runs an older build.\\n"
                + "Chat:   - Yours is 1.2.0,\\nChat:   - the server's 1.1.4.\\n").matcher(ran.output());
        int visits = 0;
        while (told.find()) {
            visits++;
        }
        assertEquals(2, visits, ran.output());
    }
}
