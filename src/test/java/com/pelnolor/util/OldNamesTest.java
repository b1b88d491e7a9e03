/*
 * Checks how OldNames turns old mob names and old block ids with a meta value into current
 * lower-case ids, one at a time or as every variant.
 */
package com.pelnolor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class OldNamesTest {

    @Test
    void mobNamesBecomeLowerCaseIds() {
        assertEquals(List.of("minecraft:zombified_piglin"), OldNames.mobs("PigZombie"));
        assertEquals(List.of("minecraft:iron_golem"), OldNames.mobs("minecraft:villager_golem"));
        assertEquals(List.of("minecraft:zombie"), OldNames.mobs("Zombie"));
        // A name outside the minecraft namespace is only lower-cased.
        assertEquals(List.of("mymod:ghost"), OldNames.mobs("MyMod:Ghost"));
    }

    @Test
    void blockMetasPickTheBlock() {
        assertEquals("minecraft:light_blue_wool", OldNames.one("minecraft:wool", 3));
        // A meta of -1 picks the block's plain rename, while a known meta such as 0 below can pick
        // a different block.
        assertEquals("minecraft:grass_block", OldNames.one("minecraft:grass", -1));
        assertEquals("minecraft:short_grass", OldNames.one("minecraft:tallgrass", -1));
        assertEquals("minecraft:dead_bush", OldNames.one("minecraft:tallgrass", 0));
        assertEquals("minecraft:stone", OldNames.one("minecraft:stone", 7), "an unknown meta comes back as given");
        // With one, an id outside the minecraft namespace comes back unchanged, case included.
        assertEquals("mymod:Rock", OldNames.one("mymod:Rock", 2));
    }

    @Test
    void orSelfGivesEveryMetaOrTheOne() {
        List<String> all = new ArrayList<>();
        OldNames.orSelf("minecraft:dirt", -1).forEach(all::add);
        // With meta -1 every variant of dirt is listed, the plain block first.
        assertEquals(List.of("minecraft:dirt", "minecraft:coarse_dirt", "minecraft:podzol"), all);
        assertEquals(List.of("minecraft:diorite"), OldNames.orSelf("minecraft:stone", 3));
        // An id with no known variants yields just itself.
        assertEquals(List.of("mymod:rock"), OldNames.orSelf("mymod:rock", -1));
    }
}
