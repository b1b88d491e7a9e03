package com.pelnolor.client.gui;

import com.pelnolor.client.settings.ListLine;
import com.pelnolor.client.settings.SliderRule;
import com.pelnolor.config.ConfigFile;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.surface.SurfaceFamily;
import com.pelnolor.util.MobEntries;
import com.pelnolor.util.OldNames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/*
 * which tabs, order, editor, list grammar and icons each config setting gets
 * on the settings screen
 */
public final class ConfigLayout {

    private ConfigLayout() { }

    /**
     * TABS is HEADINGS followed by FILE_ONLY, and that order fixes the tab order everywhere.
     */
    static final List<String> HEADINGS = Collections.unmodifiableList(Arrays.asList(
            "presets", "client", "general", "healing", "multipliers", "trampling", "explosions",
            "impacts", "surfaces", "performance", "reinforce", "potions", "weather"));
    static final List<String> FILE_ONLY = Collections.unmodifiableList(Arrays.asList(
            "golem", "loot", "spawnward", "pathlight", "integration", "spawnitems", "conversion"));
    static final List<String> TABS;
    static final String REMEMBERED = "presets.remembered";
    static final String COLOR_CATEGORY = "client";
    static final String COLOR_KEY = "desirePathColor";
    static {
        List<String> tabs = new ArrayList<>(HEADINGS);
        tabs.addAll(FILE_ONLY);
        TABS = Collections.unmodifiableList(tabs);
    }

    /* the translation key naming a tab or surface family, or null when the
     * category has none */
    static String headingKey(String category) {
        String families = "families.";
        // A "families." category gets a key only when the rest names a known SurfaceFamily;
        // otherwise the result is null.
        if (category.startsWith(families)) {
            String family = category.substring(families.length());
            return SurfaceFamily.byKey(family) == null
                    ? null : "pelnolor.config.own.family." + family;
        }
        return TABS.contains(category) ? "pelnolor.config.own.tab." + category : null;
    }

    /* the category name of a surface family's settings */
    static String familyCategory(SurfaceFamily family) { return "families." + family.key(); }

    /** one entry per top tab, in the fixed order of TABS. */
    public static List<String> tabs(Collection<String> inFile) {
        List<String> shown = new ArrayList<>();
        for (String tab : TABS) {
            /* surfaces also shows when only family categories exist */
            if (inFile.contains(tab)
                    || ("surfaces".equals(tab) && !subTabs(inFile).isEmpty())) shown.add(tab);
        }
        return shown;
    }

    /** the surfaces tab's sections: surfaces itself, then one per SurfaceFamily
        present, in SurfaceFamily order */
    public static List<String> subTabs(Collection<String> inFile) {
        List<String> shown = new ArrayList<>();
        if (inFile.contains("surfaces")) shown.add("surfaces");
        for (SurfaceFamily family : SurfaceFamily.values()) {
            String heading = familyCategory(family);
            if (inFile.contains(heading)) shown.add(heading);
        }
        return shown;
    }

    /** the HEADINGS present, then the family categories present. */
    public static List<String> headings(Collection<String> inFile) {
        List<String> shown = new ArrayList<>();
        for (String heading : HEADINGS) if (inFile.contains(heading)) shown.add(heading);
        for (SurfaceFamily family : SurfaceFamily.values()) {
            String heading = familyCategory(family);
            if (inFile.contains(heading)) shown.add(heading);
        }
        return shown;
    }
    /**
     * This is like headings(), but it walks TABS, so FILE_ONLY categories are included as well.
     */
    public static List<String> otherScreenHeadings(Collection<String> inFile) {
        List<String> shown = new ArrayList<>();
        for (String heading : TABS) if (inFile.contains(heading)) shown.add(heading);
        for (SurfaceFamily family : SurfaceFamily.values()) {
            String heading = familyCategory(family);
            if (inFile.contains(heading)) shown.add(heading);
        }
        return shown;
    }

    /* whether a number setting gets a slider, as SliderRule decides */
    public static boolean slides(char kind, String min, String max, String category, String key) {
        return SliderRule.slides(kind, min, max, category, key);
    }

    /* the client settings always shown as sliders */
    public static boolean slides(String category, String key) {
        // This overload returns true only for these two client keys and does not look at bounds.
        return ("client".equals(category)
                && ("wearGradations".equals(key) || "wearRotations".equals(key)));
    }

    /* the fixed order of the multipliers settings */
    static final List<String> MULTIPLIERS_ORDER = Collections.unmodifiableList(Arrays.asList(
            "fromPlayers", "fromLeashedMobs", "fromHostileMobs", "fromPassiveMobs", "fromVillagers", "fromCustom",
            "player", "mounted", "leashed", "hostile", "passive", "villager", "mobs",
            "capPlayers", "playersPerChunk", "capHostileMobs", "hostilePerChunk",
            "capPassiveMobs", "passivePerChunk", "capVillagers", "villagersPerChunk",
            "capCustom", "customPerChunk"));

    /** the display order: file order, except multipliers lead with MULTIPLIERS_ORDER. */
    public static List<String> ordered(String category, Collection<String> inFile) {
        // Keys in MULTIPLIERS_ORDER that the file lacks are skipped. Any remaining multipliers
        // keys follow in file order.
        List<String> out = new ArrayList<>();
        if ("multipliers".equals(category)) {
            for (String key : MULTIPLIERS_ORDER) if (inFile.contains(key)) out.add(key);
        }
        for (String key : inFile) if (!out.contains(key)) out.add(key);
        return out;
    }

    /** the control one row becomes. */
    public enum Editor { SWITCH, CHOOSER, SLIDER, NUMBER, COLOR, LIST, TEXT, REMEMBERED }

    /**
     * 'I' for an integer setting, 'F' for a double TrmtConfig reads as a float,
     * 'D' for any other double, and 0 for lists and everything else.
     */
    static char numberKind(String category, String key, ConfigFile.Setting setting) {
        if (setting == null || setting.isList()) return 0;
        switch (setting.getType()) {
            case INTEGER: return 'I';
            case DOUBLE: return TrmtConfig.isFloat(category, key) ? 'F' : 'D';
            default: return 0;
        }
    }

    static String minOf(ConfigFile.Setting setting) {
        return setting != null && setting.isBounded()
                ? ConfigWords.number(setting.getMin()) : null;
    }

    static String maxOf(ConfigFile.Setting setting) {
        return setting != null && setting.isBounded()
                ? ConfigWords.number(setting.getMax()) : null;
    }

    /* the editor a setting gets, decided from its category, key and value type */
    public static Editor editorFor(String category, String key, ConfigFile.Setting setting) {
        // A remembered preset is matched before the null check, so it gets REMEMBERED even without
        // a setting.
        if (category != null
                && (category.equals("presets.remembered") || category.startsWith("presets.remembered."))) {
            return Editor.REMEMBERED;
        }
        if (setting == null) return Editor.TEXT;
        if (setting.isList()) return Editor.LIST;
        if (setting.getType() == ConfigFile.Type.BOOLEAN) return Editor.SWITCH;
        // A setting with valid values becomes a chooser before the color and number checks, so it
        // is never a slider.
        String[] choices = setting.getValidValues();
        if (choices != null && choices.length > 0) return Editor.CHOOSER;
        // Only client.desirePathColor gets the color editor, and only when it is not a list,
        // boolean or chooser.
        if ("client".equals(category) && "desirePathColor".equals(key)) return Editor.COLOR;

        char kind = numberKind(category, key, setting);
        if (kind != 0) {
            // The slider decision needs both bounds; an unbounded setting passes null min and max.
            return slides(kind, minOf(setting), maxOf(setting), category, key)
                    ? Editor.SLIDER : Editor.NUMBER;
        }
        return Editor.TEXT;
    }

    /* a value with ';' or '=' or more than one comma carries its own grammar */
    static boolean structured(String value) {
        if (value == null) return false;
        // Commas are counted by the length the removal drops. For example, "a,b" has one comma and
        // is not structured, while "a,b,c" has two and is.
        int commas = value.length() - value.replace(",", "").length();
        return value.indexOf(';') >= 0 || value.indexOf('=') >= 0 || commas > 1;
    }

    /* which kind of icon a list's entries carry */
    public enum Icons { NONE, BLOCK, MOB }

    public static Icons iconsFor(String category, String key) {
        if (category == null || key == null) return Icons.NONE;
        if ("surfaces".equals(category) && "exclude".equals(key)) return Icons.BLOCK;
        if ("multipliers".equals(category) && "mobs".equals(key)) return Icons.MOB;
        if (category.startsWith("families.") && ("blocks".equals(key)
                || "resistantBlocks".equals(key) || "repairBlocks".equals(key))) return Icons.BLOCK;
        return Icons.NONE;
    }

    /** the entry grammar a list setting carries; unlisted settings get TEXT. */
    public static ListLine.Kind listKind(String category, String key) {
        if (category == null || key == null) return ListLine.Kind.TEXT;
        if (category.startsWith("families.")) {
            // These checks return inside the families block, so a family key never reaches the
            // checks below.
            if ("repairBlocks".equals(key)) return ListLine.Kind.BLOCK_OR_ORE;
            if ("blocks".equals(key) || "resistantBlocks".equals(key)) return ListLine.Kind.BLOCK;
            if ("wearsThroughTo".equals(key)) return ListLine.Kind.FAMILY;
            return ListLine.Kind.TEXT;
        }
        // Other surfaces keys fall through to checks that name other categories, and end as TEXT.
        if ("surfaces".equals(category)) {
            if ("exclude".equals(key)) return ListLine.Kind.BLOCK_NO_META;
            if (key.startsWith("groundCover")) return ListLine.Kind.BLOCK;
        }
        if ("general".equals(category)) {
            if ("demoContainer".equals(key)) return ListLine.Kind.BLOCK;
            if ("tamperGrades".equals(key)) return ListLine.Kind.GRADE;
            if ("dimensionList".equals(key)) return ListLine.Kind.DIMENSION;
        }
        if ("golem".equals(category) && ("arms".equals(key) || "bodyTop".equals(key)
                || "bodyBottom".equals(key))) return ListLine.Kind.BLOCK;
        if ("client".equals(category) && "innerLayerTextures".equals(key)) return ListLine.Kind.SPRITE_PAIR;
        if ("multipliers".equals(category) && "mobs".equals(key)) return ListLine.Kind.MOB;
        if ("reinforce".equals(category) && "materials".equals(key)) return ListLine.Kind.ITEM_OR_FLUID;
        if ("pathlight".equals(category) && "materials".equals(key)) return ListLine.Kind.ITEM;
        if ("faithful.vegetation".equals(category) && "blocks".equals(key)) return ListLine.Kind.BLOCK;
        if ("spawnward".equals(category) && ("hostileMaterials".equals(key) || "passiveMaterials".equals(key))) return ListLine.Kind.ITEM;
        if ("healing".equals(category) && ("mendingEnchantments".equals(key) || "xpBoostEnchantments".equals(key))) return ListLine.Kind.ENCHANT;
        return ListLine.Kind.TEXT;
    }

    /* the list settings whose entry order matters */
    public static boolean ordered(String category, String key) {
        if (category == null || key == null) return false;
        // Within family categories, only wearsThroughTo keeps its order.
        if (category.startsWith("families.")) return "wearsThroughTo".equals(key);
        if ("general".equals(category)) {
            return "demoContainer".equals(key) || "tamperGrades".equals(key);
        }
        if ("reinforce".equals(category)) return "materials".equals(key);
        if ("golem".equals(category)) return "arms".equals(key) || "bodyTop".equals(key) || "bodyBottom".equals(key);
        return false;
    }

    /* the lowercased block id a list entry names, with a trailing ':meta' or ':*'
     * taken off and old names translated; null for a blank entry */
    public static String blockName(String raw) {
        if (raw == null) return null;
        String entry = raw.trim();
        if (entry.isEmpty()) return null;
        int meta = -1;
        String name = entry;
        int lastColon = entry.lastIndexOf(':');
        // For example, "minecraft:wool:3" gives name "minecraft:wool" and meta 3.
        // "minecraft:wool:*" or a non-number tail gives meta -1, and "minecraft:stone" is kept
        // whole.
        if (lastColon > 0 && entry.indexOf(':') != lastColon) {   // one colon is a bare modid reference
            String tail = entry.substring(lastColon + 1);
            name = entry.substring(0, lastColon);
            if (!"*".equals(tail)) {
                try { meta = Integer.parseInt(tail); } catch (NumberFormatException wildcardOrTypo) { meta = -1; }
            }
        }
        if (name.isEmpty()) return null;
        // OldNames.one gets meta -1 when the entry carried no number.
        return OldNames.one(name, meta).toLowerCase(java.util.Locale.ROOT);
    }

    /* the lowercased mob ids a list entry may name: a namespaced id as is, a bare
     * name through its old-name translations; empty for a blank entry or '*' */
    public static List<String> mobNames(String raw) {
        MobEntries.Entry entry = MobEntries.parse(raw);
        if (entry == null || entry.name == null) return Collections.emptyList();
        String name = entry.name.trim().toLowerCase(java.util.Locale.ROOT);
        if (name.isEmpty() || "*".equals(name)) return Collections.emptyList();
        // A namespaced id is returned as is, with no old-name translation.
        if (name.indexOf(':') >= 0) return Collections.singletonList(name);
        return OldNames.mobs(name);
    }
}
