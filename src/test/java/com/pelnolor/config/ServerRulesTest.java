/*
 * Checks that rules a server carries override the local config file for Faithful Mode and are
 * dropped again when cleared. A fresh config is loaded first, so FaithfulProfile starts off and
 * every later assertion measures only what ServerRules.carried changed.
 */
package com.pelnolor.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerRulesTest {

    /** The server's Faithful Mode stands while it is carried, and the file's comes back on leaving. */
    @Test
    void carriedRulesStandForTheFile(@TempDir Path dir) {
        TrmtConfig.load(dir.resolve("pelnolor.cfg").toFile());
        assertFalse(FaithfulProfile.on());

        // Keys join the category and the setting name with a dot.
        ServerRules.carried(Collections.singletonMap("presets.faithful", "true"));
        assertTrue(ServerRules.faithful(false));
        assertTrue(FaithfulProfile.on());
        assertTrue(ServerRules.serverCarries("presets", "faithful"));
        assertEquals("true", ServerRules.lockedValue("presets", "faithful"));

        // Passing null stands for leaving the server: the file's value rules again and nothing
        // stays locked.
        ServerRules.carried(null);
        assertFalse(FaithfulProfile.on());
        assertNull(ServerRules.lockedValue("presets", "faithful"));
    }
}
