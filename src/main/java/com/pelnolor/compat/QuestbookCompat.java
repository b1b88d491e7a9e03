package com.pelnolor.compat;

import com.pelnolor.Trmt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * The quests of this mod's chapter, as {@link FtbQuestsChapter} writes them: worn paths, their
 * healing, and the tampers that mend them.
 */
public final class QuestbookCompat {

    /** Vanilla stand-ins for reward items a pack may lack, by item id. */
    private static final Map<String, List<String>> STAND_INS = Map.of(
            "pelnolor:tamper", Arrays.asList("minecraft:stone_shovel", "minecraft:cobblestone"),
            "pelnolor:chunk_tamper", Arrays.asList("minecraft:iron_shovel", "minecraft:iron_ingot"));

    private QuestbookCompat() {
    }

    /** The chapter's quests, parents before their children. */
    public static List<Quest> build() {
        Quest paths = new Quest(1, 0, 0, "Desire Paths", "minecraft:grass_block", true,
                "Ground you walk on wears: grass thins, then turns to dirt, and a path sinks as feet keep to it.\n"
                        + "[note]Walk the same way often and a path forms of itself.[/note]");
        paths.reward(Stack.of("minecraft:bread", 3));
        Quest through = new Quest(2, 48, -24, "Worn Through", "minecraft:dirt", false,
                "Grass worn to its end goes on as dirt, and other ground wears through to what lies beneath.",
                paths);
        through.reward(Stack.of("minecraft:gravel", 16));
        Quest healing = new Quest(3, 48, 24, "Left Alone", "minecraft:short_grass", false,
                "Worn ground left alone heals back a stage at a time; rain speeds some of it.\n"
                        + "[warn]Healing waits while nobody is online.[/warn]", paths);
        healing.reward(Stack.of("minecraft:bone_meal", 8));
        Quest tamper = new Quest(4, 96, -24, "The Magic Tamper", "pelnolor:tamper", true,
                "Left-click worn ground with the tamper to mend it a stage, or swing it to tamp the ground you stand on.\n"
                        + "Sneak as you click and the square is patched: it neither wears nor heals until you take the patch off.",
                through);
        tamper.task(Stack.of("pelnolor:tamper", 1), true);
        Stack patching = Stack.of("minecraft:enchanted_book", 1);
        patching.stored = new int[] {1};
        tamper.reward(patching);
        Quest chunks = new Quest(5, 144, -24, "The Chunk Tamper", "pelnolor:chunk_tamper", false,
                "A swing of the chunk tamper mends a stage of all the worn ground in the chunk you stand in; "
                        + "sneaking, it reaches the chunks around too.", tamper);
        chunks.task(Stack.of("pelnolor:chunk_tamper", 1), true);
        Stack reach = Stack.of("minecraft:enchanted_book", 1);
        reach.stored = new int[] {2};
        chunks.choice(Arrays.asList(reach, Stack.of("minecraft:experience_bottle", 8)));
        return Arrays.asList(paths, through, healing, tamper, chunks);
    }

    /** What the chapter is written from: this build of the mod. */
    public static String stamp() {
        return Trmt.version();
    }

    /** An item's registry id, or the fallback when the item is absent or not registered. */
    public static String registryName(Item item, String fallback) {
        Identifier id = item == null ? null : BuiltInRegistries.ITEM.getKey(item);
        return id == null ? fallback : id.toString();
    }

    /** The vanilla stacks that pay a reward item this pack lacks; none when it has no stand-ins. */
    public static List<Stack> standInsFor(Stack missing) {
        List<Stack> out = new ArrayList<>();
        for (String id : STAND_INS.getOrDefault(missing.id, Collections.emptyList())) {
            out.add(Stack.of(id, missing.count));
        }
        return out;
    }

    /**
     * The stand-in offered for the {@code missingIndex}th missing item of a choice, so missing
     * choices do not all turn into the same stack; null when it has no stand-ins.
     */
    public static Stack standInChoice(Stack missing, int missingIndex) {
        List<Stack> all = standInsFor(missing);
        return all.isEmpty() ? null : all.get(missingIndex % all.size());
    }

    /** One quest of the chapter. */
    public static final class Quest {

        /** Below 0x10000; the chapter builds task and reward ids from it. */
        public final long id;
        public final int x;
        public final int y;
        public final String title;
        public final Stack icon;
        /** Whether it is one of the chapter's main quests, drawn larger. */
        public final boolean main;
        /** Lines split by {@code \n}, with {@code [note]} and {@code [warn]} tags. */
        public final String description;
        public final List<Quest> parents;
        /** The items asked for; a null entry is a checkmark. */
        public final List<Stack> taskItems = new ArrayList<>();
        public final List<Boolean> taskIgnoresNbt = new ArrayList<>();
        /** The rewards; a null entry is a choice, its stacks at the same index of {@link #rewardChoices}. */
        public final List<Stack> rewardItems = new ArrayList<>();
        public final List<List<Stack>> rewardChoices = new ArrayList<>();

        Quest(long id, int x, int y, String title, String icon, boolean main, String description, Quest... parents) {
            this.id = id;
            this.x = x;
            this.y = y;
            this.title = title;
            this.icon = Stack.of(icon, 1);
            this.main = main;
            this.description = description;
            this.parents = Arrays.asList(parents);
            // A quest asks for a checkmark until it asks for an item.
            taskItems.add(null);
            taskIgnoresNbt.add(false);
        }

        void task(Stack wanted, boolean ignoresNbt) {
            taskItems.set(0, wanted);
            taskIgnoresNbt.set(0, ignoresNbt);
        }

        void reward(Stack given) {
            rewardItems.add(given);
            rewardChoices.add(null);
        }

        void choice(List<Stack> offered) {
            rewardItems.add(null);
            rewardChoices.add(offered);
        }
    }

    /** Some of an item, as the quest book names it. */
    public static final class Stack {

        /** Legacy ids are allowed, as {@code minecraft:skull}. */
        public final String id;
        public final int count;
        /** The legacy damage value, which picks a skull's head. */
        public final int damage;
        /** The lessons whose enchantments it stores, as a book does. */
        public int[] stored = new int[0];
        /** The lessons whose enchantments are on it. */
        public int[] applied = new int[0];

        private Stack(String id, int count, int damage) {
            this.id = id;
            this.count = count;
            this.damage = damage;
        }

        /** One of an item. */
        public static Stack of(String id) {
            return new Stack(id, 1, 0);
        }

        static Stack of(String id, int count) {
            return new Stack(id, count, 0);
        }
    }
}
