package com.pelnolor.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Checks the names in the mobs list against the mobs the game has registered.
 */
public final class MobNames {

    private MobNames() {
        // static only
    }

    /**
     * Every registered name, plus each list entry any of whose old or current names matches a
     * registered one, ignoring case. Entries that do not parse or have a bad weight are skipped.
     */
    public static Set<String> answering(String[] lines, Collection<String> registered) {
        // Insertion order is kept: registered names first, then matching list entries.
        Set<String> known = new LinkedHashSet<>();
        Set<String> keys = new LinkedHashSet<>();
        if (registered != null) {
            for (String name : registered) {
                if (name == null) {
                    continue;
                }
                known.add(name);
                // Locale.ROOT keeps the match independent of the machine's default locale.
                keys.add(name.toLowerCase(Locale.ROOT));
            }
        }
        // With no lines, only the registered names are returned.
        if (lines == null) {
            return known;
        }
        for (String line : lines) {
            MobEntries.Entry entry = MobEntries.parse(line);
            if (entry == null || entry.badWeight) {
                continue;
            }
            // One matching old or current name is enough. The entry is added as written, not with
            // the registry's casing, so unknown() finds it by its own text.
            for (String now : OldNames.mobs(entry.name)) {
                if (keys.contains(now.toLowerCase(Locale.ROOT))) {
                    known.add(entry.name);
                    break;
                }
            }
        }
        return known;
    }

    /** The entries of {@code lines} naming no registered mob. */
    public static List<String> unknown(String[] lines, Collection<String> registered) {
        return MobWear.unknown(lines, answering(lines, registered));
    }

    /** Whether the text has the shape of a registry name. */
    public static boolean registryName(String text) {
        // For example, " minecraft:zombie " passes once trimmed, while "Minecraft:Zombie" fails on
        // the capitals.
        return text != null && text.trim().matches("[a-z0-9_.-]+:[a-z0-9_./-]+");
    }

    /**
     * One line naming the unknown mobs, at most 20 of them and each cut to 120 characters, or null
     * when there are none.
     */
    public static String unknownLine(List<String> unknown) {
        if (unknown == null || unknown.isEmpty()) {
            return null;
        }
        int count = unknown.size();
        StringBuilder out = new StringBuilder("The mobs list names ").append(count)
                .append(count == 1 ? " mob" : " mobs")
                .append(" no mob in this game answers to: ");
        // With 25 unknown names, 20 are listed and then "(and 5 more)".
        int said = Math.min(count, 20);
        for (int at = 0; at < said; at++) {
            if (at > 0) {
                out.append(", ");
            }
            // A null entry prints as "null" rather than failing.
            String name = String.valueOf(unknown.get(at));
            out.append(name.length() <= 120 ? name : name.substring(0, 120) + "...");
        }
        if (count > said) {
            out.append(" (and ").append(count - said).append(" more)");
        }
        return out.toString();
    }

    /**
     * The registered names other than {@code leftOut} that contain the search text, ignoring case;
     * all of them when the search is empty.
     */
    public static List<String> offered(List<String> registered, String search, String leftOut) {
        List<String> out = new ArrayList<>();
        if (registered == null) {
            return out;
        }
        // An empty search keeps every name. A null leftOut leaves nothing out.
        String words = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        for (String name : registered) {
            if (name != null && !name.equals(leftOut)
                    && (words.isEmpty() || name.toLowerCase(Locale.ROOT).contains(words))) {
                out.add(name);
            }
        }
        return out;
    }
}
