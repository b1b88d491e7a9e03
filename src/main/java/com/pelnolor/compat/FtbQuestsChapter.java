package com.pelnolor.compat;

import com.pelnolor.ModsPresent;
import com.pelnolor.Trmt;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.item.ModItems;
import com.pelnolor.item.TamperEnchantment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Writes {@code config/ftbquests/quests/chapters/trmt_reimagined.snbt} from the quests
 * {@link QuestbookCompat} builds.
 *
 * <p>Items this pack has not got are left out of tasks; rewards for them are paid in
 * stand-ins where there are some, and left out otherwise.
 */
public final class FtbQuestsChapter {

    /** FTB Quests' mod id and config folder name. */
    private static final String FTB_QUESTS = "ftbquests";

    /** The chapter file's name. */
    static final String FILE_NAME = "trmt_reimagined";

    /** The stamp file recording what the chapter was written from. */
    private static final String STAMP = ".trmt-version";

    /** The high bits of every id written: "TRMT". */
    private static final long BASE = 0x54524D5400000000L;

    /** The chapter's id. */
    static final long CHAPTER_ID = BASE | 0x1000_0000L;

    private FtbQuestsChapter() {}

    /** {@code true} when the quest book and GTNH-enhanced mode are on and FTB Quests is loaded. */
    public static boolean active() {
        return TrmtConfig.questbook && TrmtConfig.gtnhEnhanced && ModsPresent.has(FTB_QUESTS);
    }

    /** The number of quests the chapter is built from. */
    public static int expectedQuests() {
        return QuestbookCompat.build().size();
    }

    /** The chapter's id. */
    public static long chapterId() {
        return CHAPTER_ID;
    }

    /** Writes the chapter unless the one on disk is already current; problems are logged. */
    public static void write() {
        if (!active()) {
            return;
        }
        try {
            File quests = questsFolder();
            if (quests == null) {
                return;
            }
            File chapters = new File(quests, "chapters");
            File chapter = new File(chapters, FILE_NAME + ".snbt");
            File stamp = new File(quests, STAMP);
            // An empty build writes nothing, not even a stamp.
            List<QuestbookCompat.Quest> all = QuestbookCompat.build();
            if (all.isEmpty()) {
                return;
            }
            Tally tally = new Tally();
            // The text is built and the tally filled before deciding whether to write, because the
            // text's hash goes into the stamp.
            String text = chapter(all, tally);
            // The stamp holds the build stamp and a hash of the chapter's text; when both
            // files exist and the stamp matches, the chapter is left alone.
            String wanted = "generatedFor=" + QuestbookCompat.stamp()
                    + "/chapter=" + Integer.toHexString(text.hashCode()) + "\n";
            // Both files must exist and the stamp must match exactly, trailing newline included.
            // Any change to the build stamp or to the chapter's text rewrites both files.
            if (chapter.isFile() && stamp.isFile()
                    && wanted.equals(new String(Files.readAllBytes(stamp.toPath()), StandardCharsets.UTF_8))) {
                Trmt.LOG.debug("The FTB Quests chapter is already current");
                return;
            }
            if (!chapters.isDirectory() && !chapters.mkdirs()) {
                Trmt.LOG.warn("Could not create {}", chapters);
                return;
            }
            // The chapter is written before its stamp. If either write fails, the old stamp stays,
            // no longer matches, and the next run writes again.
            write(chapter, text);
            write(stamp, wanted);
            Trmt.LOG.info("Wrote the '{}' chapter for FTB Quests ({} quests; {} rewards paid in vanilla stand-ins and {} items left out, that this pack has not got).",
                    "The Roads More Travelled", all.size(), tally.stood, tally.left);
        } catch (IOException | RuntimeException problem) {
            // Runtime failures are caught too, so a bad quest costs only the chapter and is
            // logged.
            Trmt.LOG.warn("Could not write the FTB Quests chapter", problem);
        }
    }

    /** {@code config/ftbquests/quests}, beside our own config, or {@code null}. */
    private static File questsFolder() {
        // Null until the config has a file; write then does nothing.
        File own = TrmtConfig.raw() == null ? null : TrmtConfig.raw().getConfigFile();
        File configDir = own == null ? null : own.getParentFile();
        return configDir == null ? null : new File(new File(configDir, FTB_QUESTS), "quests");
    }

    private static void write(File file, String contents) throws IOException {
        // FileOutputStream replaces any existing contents. UTF-8 is fixed, so the bytes do not
        // depend on the platform's default charset.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
        try {
            writer.write(contents);
        } finally {
            // Runs even when writing throws. Closing also flushes the writer.
            writer.close();
        }
    }

    /** The chapter, in FTB Quests' SNBT. */
    static String chapter(List<QuestbookCompat.Quest> all, Tally tally) {
        // Dependencies are only written for quests that are in the chapter.
        Set<Long> written = new HashSet<>();
        for (QuestbookCompat.Quest quest : all) {
            written.add(quest.id);
        }

        Snbt out = new Snbt();
        out.open();
        out.text("id", hex(CHAPTER_ID));
        out.text("filename", FILE_NAME);
        out.text("title", "The Roads More Travelled");
        // The magic tamper is the chapter's icon.
        String icon = item(QuestbookCompat.Stack.of(QuestbookCompat.registryName(ModItems.magicTamper(), "minecraft:stone_shovel")));
        if (icon != null) {
            out.raw("icon", icon);
        }
        out.raw("order_index", "999");

        out.openList("quests");
        for (QuestbookCompat.Quest quest : all) {
            quest(out, quest, written, tally);
        }
        out.closeList();

        // No quest links.
        out.openList("quest_links");
        out.closeList();
        out.close();
        return out.toString();
    }

    private static void quest(Snbt out, QuestbookCompat.Quest quest, Set<Long> written, Tally tally) {
        out.open();
        out.text("id", hex(BASE | quest.id));
        // FTB Quests positions are the quest's coordinates divided by 24.
        out.raw("x", (quest.x / 24.0) + "d");
        // For example, a coordinate of 36 gives "1.5d"; the d suffix marks an SNBT double.
        out.raw("y", (quest.y / 24.0) + "d");
        out.text("title", quest.title);
        String icon = item(quest.icon);
        if (icon != null) {
            out.raw("icon", icon);
        }
        if (quest.main) {
            out.raw("size", "1.5d");
        }

        out.openList("description");
        // The limit -1 keeps trailing empty lines, which become blank description lines.
        for (String line : quest.description.split("\n", -1)) {
            out.item(quote(described(line)));
        }
        out.closeList();

        out.openList("dependencies");
        for (QuestbookCompat.Quest parent : quest.parents) {
            if (written.contains(parent.id)) {
                out.item(quote(hex(BASE | parent.id)));
            }
        }
        out.closeList();

        out.openList("tasks");
        // The index also counts tasks that are skipped, so a kept task's id does not shift when an
        // earlier item is missing.
        for (int at = 0; at < quest.taskItems.size(); at++) {
            QuestbookCompat.Stack wanted = quest.taskItems.get(at);
            String item = wanted == null ? null : item(wanted);
            if (wanted != null && item == null) {
                // An item this pack has not got is left out of the tasks.
                tally.left++;
                continue;
            }
            out.open();
            // Layout: the quest id shifted 16 bits, then 0x100 for tasks, then the task's index.
            // Quest 5, task 2 gives 0x50000 | 0x100 | 2 = 0x50102, written as 54524D5400050102.
            out.text("id", hex(BASE | quest.id << 16 | 0x100L | at));
            if (wanted == null) {
                // No item wanted: a checkmark task.
                out.text("type", "checkmark");
            } else {
                out.text("type", "item");
                out.raw("item", item);
                // Task counts are written as longs; reward counts are written as plain ints.
                out.raw("count", wanted.count + "L");
                // taskIgnoresNbt runs alongside taskItems, by the same index.
                out.raw("match_components", quest.taskIgnoresNbt.get(at) ? "\"none\"" : "\"fuzzy\"");
            }
            out.close();
        }
        out.closeList();

        out.openList("rewards");
        int paid = 0;
        for (int at = 0; at < quest.rewardItems.size(); at++) {
            long id = BASE | quest.id << 16 | 0x200L | (long) at << 4;
            QuestbookCompat.Stack given = quest.rewardItems.get(at);
            // A null entry means the reward is a choice, read from rewardChoices at the same
            // index.
            if (given != null) {
                // A single reward: the item itself, or its stand-ins when this pack has not got it.
                List<QuestbookCompat.Stack> paying = item(given) != null ? Collections.singletonList(given)
                        : QuestbookCompat.standInsFor(given);
                if (paying.isEmpty()) {
                    tally.left++;
                    continue;
                }
                if (paying.get(0) != given) {
                    tally.stood++;
                }
                for (int k = 0; k < paying.size(); k++) {
                    String item = item(paying.get(k));
                    if (item == null) {
                        tally.left++;
                        continue;
                    }
                    out.open();
                    out.text("id", hex(id | k));
                    out.text("type", "item");
                    out.raw("item", item);
                    out.raw("count", Integer.toString(paying.get(k).count));
                    out.close();
                    paid++;
                }
                // This single reward is done, and the choice handling below is skipped.
                continue;
            }
            // A choice reward: one of the offered stacks, duplicates dropped.
            Snbt table = new Snbt();
            Set<String> offered = new HashSet<>();
            int missingAt = 0;
            for (QuestbookCompat.Stack choice : quest.rewardChoices.get(at)) {
                // missingAt advances only for choices this pack has not got, so the first missing
                // choice passes 0, the next 1, and so on.
                QuestbookCompat.Stack paying = item(choice) != null ? choice
                        : QuestbookCompat.standInChoice(choice, missingAt++);
                String item = paying == null ? null : item(paying);
                if (item == null) {
                    tally.left++;
                    continue;
                }
                if (paying != choice) {
                    tally.stood++;
                }
                // The key is the written item, enchantments included, plus the count. The same
                // item at two counts is offered twice.
                if (!offered.add(item + "x" + paying.count)) {
                    continue;
                }
                // Entries go into a separate writer at depth zero; append re-indents them inside
                // the choice.
                table.open();
                table.text("type", "item");
                table.raw("item", item);
                table.raw("count", Integer.toString(paying.count));
                table.close();
            }
            // With nothing left to offer, no choice is written and nothing is counted as paid.
            if (offered.isEmpty()) {
                continue;
            }
            out.open();
            out.text("id", hex(id));
            out.text("type", "choice");
            out.openObject("table_data");
            out.raw("loot_size", "1");
            out.openList("rewards");
            out.append(table);
            out.closeList();
            out.closeObject();
            out.close();
            paid++;
        }
        out.closeList();
        out.close();
        // Keyed by title in quest order; a later quest with the same title replaces the earlier
        // count.
        tally.paid.put(quest.title, paid);
    }

    /** What one write left out, paid in stand-ins, and paid per quest. */
    static final class Tally {

        int left;
        int stood;
        /** The rewards each quest pays out, by the quest's title. */
        final Map<String, Integer> paid = new LinkedHashMap<>();
    }

    /** The rewards each quest pays out, by the quest's title. */
    public static Map<String, Integer> rewardsPaid() {
        Tally tally = new Tally();
        // The chapter text is built only to fill the tally, then thrown away.
        FtbQuestsChapter.chapter(QuestbookCompat.build(), tally);
        return tally.paid;
    }

    /**
     * A description line with its note and warning tags turned into FTB Quests' colour codes.
     */
    static String described(String line) {
        // For example, "[note]Tip[/note]" becomes "&eTip&r".
        return line.replace("[note]", "&e").replace("[warn]", "&c")
                .replace("[/note]", "&r").replace("[/warn]", "&r");
    }

    /**
     * An item as FTB Quests writes one, with the stack's stored or applied enchantments as
     * components; or null when the item is not registered in this pack.
     */
    static String item(QuestbookCompat.Stack stack) {
        // Old ids are renamed before the registry lookup.
        String id = stack.id;

        // Old item ids renamed since.
        if ("minecraft:grass".equals(id)) {
            id = "minecraft:grass_block";
        }
        if ("minecraft:tallgrass".equals(id)) {
            id = "minecraft:short_grass";
        }
        // A skull's damage value picks the head.
        if ("minecraft:skull".equals(id)) {
            // Damage 3 gives a player head; any other damage gives a skeleton skull.
            id = stack.damage == 3 ? "minecraft:player_head" : "minecraft:skeleton_skull";
        }

        Identifier name = Identifier.tryParse(id);
        if (name == null || !BuiltInRegistries.ITEM.containsKey(name)) {
            return null;
        }

        // The count here is always 1; task and reward counts are written beside the item.
        StringBuilder out = new StringBuilder("{ id: ").append(quote(name.toString())).append(" count: 1");
        // Stored enchantments win over applied ones.
        String stored = enchantments(stack.stored);
        String applied = enchantments(stack.applied);
        // At most one component is written: the stored enchantments when any are ours, otherwise
        // the applied ones.
        if (stored != null) {
            out.append(" components: { \"minecraft:stored_enchantments\": ").append(stored).append(" }");
        } else if (applied != null) {
            out.append(" components: { \"minecraft:enchantments\": ").append(applied).append(" }");
        }
        return out.append(" }").toString();
    }

    /** The tamper enchantments among the ids, as a {@code levels} map; or null where none are ours. */
    private static String enchantments(int[] ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // Ids with no tamper enchantment are skipped. Each one kept is written at level 1,
            // with entries separated by a space.
            TamperEnchantment unlock = TamperEnchantment.byLesson(id);
            if (unlock == null) {
                continue;
            }
            out.append(out.length() == 0 ? "{ levels: { " : " ").append(quote(unlock.key.identifier().toString()))
                    .append(": 1");
        }
        return out.length() == 0 ? null : out.append(" } }").toString();
    }

    /** An id the way FTB Quests writes one: sixteen upper case hex digits. */
    static String hex(long id) {
        // CHAPTER_ID, for example, is written as 54524D5410000000.
        return String.format("%016X", id);
    }

    /** The text in double quotes, with quotes and backslashes escaped. */
    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (int at = 0; at < text.length(); at++) {
            char c = text.charAt(at);
            // Only quotes and backslashes are escaped; every other character is copied as it is.
            if (c == '"' || c == '\\') {
                out.append('\\');
            }
            out.append(c);
        }
        return out.append('"').toString();
    }

    /**
     * A minimal SNBT writer: one key or value per line, indented with tabs.
     */
    static final class Snbt {

        private final StringBuilder out = new StringBuilder();
        private int depth;

        private void indent() {
            for (int at = 0; at < depth; at++) {
                out.append('\t');
            }
        }

        void open() {
            indent();
            out.append("{\n");
            depth++;
        }

        /**
         * Every open must be matched by a close, or all later lines are indented wrongly.
         */
        void close() {
            depth--;
            indent();
            out.append("}\n");
        }

        void openObject(String key) {
            indent();
            out.append(key).append(": {\n");
            depth++;
        }

        void closeObject() {
            // An object ends with the same brace as an entry.
            close();
        }

        void openList(String key) {
            indent();
            out.append(key).append(": [\n");
            depth++;
        }

        void closeList() {
            depth--;
            indent();
            out.append("]\n");
        }

        /** A quoted string value. */
        void text(String key, String value) {
            raw(key, quote(value));
        }

        /** A value written as given. */
        void raw(String key, String value) {
            indent();
            out.append(key).append(": ").append(value).append('\n');
        }

        /** A list entry written as given. */
        void item(String value) {
            indent();
            out.append(value).append('\n');
        }

        /** Another writer's lines, indented to this one's depth. */
        void append(Snbt table) {
            // Splitting drops the trailing newline's empty piece, and any empty lines are skipped.
            for (String line : table.out.toString().split("\n")) {
                if (!line.isEmpty()) {
                    indent();
                    out.append(line).append('\n');
                }
            }
        }

        @Override
        public String toString() {
            return out.toString();
        }
    }
}
