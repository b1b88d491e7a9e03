package com.pelnolor.config;

import com.pelnolor.Trmt;
import com.pelnolor.entity.ModEntities;
import com.pelnolor.util.MobEntries;
import com.pelnolor.util.MobWear;
import com.pelnolor.util.OldNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;

/**
 * The mob names this game knows, read from the registry, for the settings
 * screen to offer and for the mobs list to be checked against.
 * <p>
 * A type counts as a mob when it has a spawn egg or its category is anything
 * but MISC.
 */
public final class MobNames {

    private MobNames() {
    }

    /** Every registered mob name, sorted case-insensitively. */
    public static List<String> registered() {
        // Spawn eggs are gathered first so that each type can be tested against them below.
        Set<EntityType<?>> egged = new HashSet<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (!(item instanceof SpawnEggItem)) {
                continue;
            }
            try {
                // A type whose egg cannot be read can still count by its category.
                EntityType<?> laid = SpawnEggItem.getType(item.getDefaultInstance());
                if (laid != null) {
                    egged.add(laid);
                }
            } catch (RuntimeException ignored) {
                // An egg whose type cannot be read simply counts for nothing.
            }
        }
        Map<String, Boolean> mapping = new LinkedHashMap<>();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if (key != null) {
                // Keyed by the registry id string, so each type appears once.
                mapping.put(key.toString(), isMob(type.getCategory(), egged.contains(type)));
            }
        }
        return mobsIn(mapping);
    }

    /** Whether a type counts as a mob. */
    static boolean isMob(MobCategory category, boolean hasEgg) {
        // && binds first: any type with an egg counts, and one without counts only with a category
        // that is present and not MISC.
        return hasEgg || category != null && category != MobCategory.MISC;
    }

    /** The names judged to be mobs, sorted. */
    static List<String> mobsIn(Map<String, Boolean> mapping) {
        List<String> out = new ArrayList<>();
        if (mapping == null) {
            return out;
        }
        for (Map.Entry<String, Boolean> each : mapping.entrySet()) {
            // Null names and null or false judgements are left out.
            if (each.getKey() != null && Boolean.TRUE.equals(each.getValue())) {
                out.add(each.getKey());
            }
        }
        // The sort is stable: names equal but for case keep registry order.
        Collections.sort(out, String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    /**
     * The registered names with the mobs list's own names added where one of
     * their {@link OldNames} answers to a registered name.
     *
     * @param lines      the current mobs list
     * @param registered this game's names, as {@link #registered} reports them
     * @return an unsorted list of the registered names and the answering entries
     */
    public static List<String> answering(String[] lines, Collection<String> registered) {
        // Always starts from a copy of registered, so the result holds every registered name even
        // when lines is null.
        List<String> out = new ArrayList<>(registered == null ? Collections.<String>emptyList() : registered);
        if (lines == null || registered == null) {
            return out;
        }
        Set<String> known = new HashSet<>();
        for (String name : registered) {
            if (name != null) {
                // Lower-cased with the root locale so matching does not depend on the system
                // language.
                known.add(name.toLowerCase(Locale.ROOT));
            }
        }
        for (String line : lines) {
            MobEntries.Entry entry = MobEntries.parse(line);
            // Lines that do not parse or carry a bad weight never count as answering.
            if (entry == null || entry.badWeight) {
                continue;
            }
            for (String became : OldNames.mobs(entry.name)) {
                if (known.contains(became)) {
                    // The trimmed name is added once per line, even when several old names match;
                    // the list can hold duplicates.
                    out.add(entry.name.trim());
                    break;
                }
            }
        }
        return out;
    }

    /** The named mobs this game has no registry entry for. */
    public static List<String> unknown(String[] lines, Collection<String> registered) {
        return MobWear.unknown(lines, answering(lines, registered));
    }

    /** Warns about the named mobs no registry entry answers to. */
    public static void sayUnknown() {
        // Reads the registry afresh on every call.
        String line = unknownLine(unknown(currentList(), registered()));
        if (line != null) {
            Trmt.LOG.warn(line);
        }
    }

    /** The mobs list as the file holds it, empty when there is none. */
    private static String[] currentList() {
        ConfigFile config = TrmtConfig.raw();
        // No file or no multipliers heading reads as an empty list, so nothing is warned about.
        if (config == null || !config.hasCategory("multipliers")) {
            return new String[0];
        }
        ConfigFile.Setting mobs = config.getCategory("multipliers").get("mobs");
        return mobs != null && mobs.isList() ? mobs.getStringList() : new String[0];
    }

    /**
     * One warning line for the unknown names.
     *
     * @param unknown the names to report, in file order
     * @return the line, naming at most the first twenty and cutting each at
     *         120 characters, or null when there is nothing to say
     */
    static String unknownLine(List<String> unknown) {
        if (unknown == null || unknown.isEmpty()) {
            return null;
        }
        int count = unknown.size();
        StringBuilder out = new StringBuilder("The mobs list names ")
                .append(count).append(count == 1 ? " mob" : " mobs")
                .append(" no mob in this game answers to: ");
        // With 25 unknown names, 20 are listed and the line ends "(and 5 more)".
        int said = Math.min(count, 20);
        for (int at = 0; at < said; at++) {
            if (at > 0) {
                out.append(", ");
            }
            // String.valueOf prints a null entry as "null".
            String name = String.valueOf(unknown.get(at));
            out.append(name.length() <= 120 ? name : name.substring(0, 120) + "...");
        }
        if (count > said) {
            out.append(" (and ").append(count - said).append(" more)");
        }
        return out.toString();
    }

    /**
     * The offerable names matching the search, leaving out the golem.
     *
     * @param registered names offered by this game
     * @param search     the filter text; null or blank offers them all
     * @return the offerable names, in their given order
     */
    public static List<String> offered(List<String> registered, String search) {
        return offered(registered, search, ModEntities.GOLEM_OF_WAYS.toString());
    }

    /** As above, leaving out the given name. */
    static List<String> offered(List<String> registered, String search, String leftOut) {
        List<String> out = new ArrayList<>();
        String words = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        for (String name : registered) {
            // Exact, case-sensitive match on the left-out name, while the search below ignores
            // case.
            if (name.equals(leftOut)) {
                continue;
            }
            // A blank search keeps every name.
            if (!words.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(words)) {
                continue;
            }
            out.add(name);
        }
        return out;
    }
}
