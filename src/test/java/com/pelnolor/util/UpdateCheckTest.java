/*
 * Tests the version ordering and parsing in UpdateCheck, and the dependency floors DependencyCheck
 * reads from a version file's JSON for a given loader key and mod.
 */
package com.pelnolor.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UpdateCheckTest {

    @Test
    void buildsCompareByNumbersThenEarlyTails() {
        // Listed in rising order: a pre-release tail sorts below the bare release, beta below rc,
        // tail numbers compare as numbers (beta.10 after beta.2), and 0.10 tops 0.9.230 because 10
        // beats 9 in the second part.
        String[] rising = {"0.9.227", "0.9.230-beta.2", "0.9.230-beta.10", "0.9.230-rc.1", "0.9.230", "0.10"};
        // Each neighbouring pair is checked both ways round, so swapping the arguments must flip
        // the sign.
        for (int at = 1; at < rising.length; at++) {
            assertTrue(UpdateCheck.compare(rising[at - 1], rising[at]) < 0, rising[at - 1] + " < " + rising[at]);
            assertTrue(UpdateCheck.compare(rising[at], rising[at - 1]) > 0, rising[at] + " > " + rising[at - 1]);
        }
        // 1.2 and 1.2.0 compare equal, and the part after "+" plays no part in the order.
        assertEquals(0, UpdateCheck.compare("1.2", "1.2.0+26.3"));
        assertThrows(IllegalArgumentException.class, () -> UpdateCheck.compare("unknown", "1.0"));
        // Trailing text after a space makes the version unreadable rather than being cut off.
        assertThrows(IllegalArgumentException.class, () -> UpdateCheck.compare("1.0", "1.0 final"));
    }

    @Test
    void leadingAndEarly() {
        assertEquals("0.9.230", UpdateCheck.leading("0.9.230-beta.1"));
        // leading gives null when the text does not start with numbers.
        assertNull(UpdateCheck.leading("unknown"));
        assertTrue(UpdateCheck.isEarly("1.0.0-beta.3"));
        // A "+" tail does not make a build early; only a "-" tail such as beta does.
        assertFalse(UpdateCheck.isEarly("1.0.0+26.3"));
        assertFalse(UpdateCheck.isEarly("unknown"));
    }

    @Test
    void dependencyFloorsComeFromTheVersionFile() {
        String file = "{\"dependencies\": {\"26.3-neoforge\": {"
                + "\"cloth_config\": {\"min\": \"19.0.1\", \"recommended\": \"19.0.147\"},"
                + "\"jade\": {\"min\": \"20.1\"}}}}";
        // Each floor is a pair of minimum then recommended version.
        assertArrayEquals(new String[] {"19.0.1", "19.0.147"}, DependencyCheck.floor(file, "26.3-neoforge", "cloth_config"));
        // Without a recommended entry, the minimum fills both slots.
        assertArrayEquals(new String[] {"20.1", "20.1"}, DependencyCheck.floor(file, "26.3-neoforge", "jade"));
        // An unknown loader key, unreadable JSON and null text all give null.
        assertNull(DependencyCheck.floor(file, "26.3-fabric", "jade"));
        assertNull(DependencyCheck.floor("{not json", "26.3-neoforge", "jade"));
        assertNull(DependencyCheck.floor(null, "26.3-neoforge", "jade"));
    }
}
