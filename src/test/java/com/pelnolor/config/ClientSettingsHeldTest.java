package com.pelnolor.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.Starts;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A client setting the server holds a visiting player to, in the client start's joined form. */
class ClientSettingsHeldTest {
    @TempDir
    Path game;

    /** The held value is what the game reads at a resource reload, the player's own once cleared; the file keeps the own. */
    @Test
    void heldSettingIsReadAndTheFileKeepsTheOwn() throws Exception {
        Starts.Ran ran = Starts.run("host.FabricStart", game, "join Alex\ntick 2\n"
                + "/trmt clientrules set client.wearRotations 2 force\ntick 2\nkey f3+t\n"
                + "/trmt clientrules clear client.wearRotations\ntick 2\nkey f3+t\nstop\n",
                "--client", "--server-build", "1.0.0");
        assertEquals(0, ran.exit(), ran.output());
        String out = ran.output();
        int held = out.indexOf("Planned 94 worn pictures", out.indexOf("is now forced at 2"));
        assertTrue(held > 0, out);
        assertTrue(out.indexOf("Planned 188 worn pictures", out.indexOf("own again")) > held, out);
        assertTrue(Files.readString(game.resolve("config/pelnolor.cfg")).contains("I:wearRotations=4"));
    }
}
