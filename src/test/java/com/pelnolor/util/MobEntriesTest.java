/*
 * Tests how MobEntries reads a config line of a mob name with an optional weight after a colon,
 * and how a table built from such lines answers lookups.
 */
package com.pelnolor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class MobEntriesTest {

    @Test
    void weightIsTheNumberAfterTheLastColon() {
        // Surrounding spaces are trimmed, and only the last colon splits, so the namespaced id
        // keeps its first colon.
        MobEntries.Entry namespaced = MobEntries.parse(" minecraft:zombie:0.5 ");
        assertEquals("minecraft:zombie", namespaced.name);
        assertEquals(0.5f, namespaced.weight);
        assertEquals(-2f, MobEntries.parse("creeper:-2").weight, "the callers judge negative weights");
        MobEntries.Entry bare = MobEntries.parse("Zombie");
        assertEquals("Zombie", bare.name);
        assertEquals(1f, bare.weight);
        assertEquals(":5", MobEntries.parse(":5").name, "a leading colon is no separator");
        // A blank line gives no entry at all.
        assertNull(MobEntries.parse("   "));
    }

    @Test
    void anUnreadableTailIsARegistryNameOrABadWeight() {
        // Neither tail here is a number, yet only the second case is flagged; this one stays whole
        // as the name.
        MobEntries.Entry id = MobEntries.parse("minecraft:zombie");
        assertEquals("minecraft:zombie", id.name);
        assertFalse(id.badWeight);
        MobEntries.Entry bad = MobEntries.parse("Zombie:x");
        assertEquals("Zombie", bad.name);
        assertEquals(1f, bad.weight);
        assertTrue(bad.badWeight);
        // An empty tail after the colon counts as a bad weight too.
        assertTrue(MobEntries.parse("zombie:").badWeight);
    }

    @Test
    void lookupFallsToTheCatchAllThenToNothing() {
        // The empty line is skipped and "*" is the catch-all key.
        Map<String, Float> table = MobEntries.table(new String[] {"Zombie:2", "zombie:3", "", "*:0.5"});
        assertEquals(3f, MobEntries.lookup(table, " ZOMBIE "), "keys are lower-cased and the last line wins");
        assertEquals(0.5f, MobEntries.lookup(table, "creeper"));
        // With no catch-all line, a name not in the table gives 0.
        assertEquals(0f, MobEntries.lookup(MobEntries.table(new String[] {"zombie"}), "creeper"));
    }
}
