/*
 * Defines, as string constants, the label keys of a settings screen, and derives further keys from
 * a few string rules. Most fixed keys extend one shared prefix, and ALL gathers them in a set
 * order. CHOOSERS maps each chooser setting to its ordered values. option(), optionLine() and
 * optionDetail() turn a setting and a value into keys under a separate option namespace, cutting
 * any family-qualified setting down to its last segment; title() and summary() collapse family
 * categories in a similar way. all() joins ALL with the keys generated for every chooser value,
 * and it adds a detail key only for pairs named in DETAILED, so value names in CHOOSERS and
 * DETAILED must match.
 */
package com.pelnolor.client.settings;

public final class SettingsKeys {

    /**
     * The class holds only constants and static helpers. The private constructor, together with
     * final on the class, means it is never instantiated or extended.
     */
    private SettingsKeys() {}
    /**
     * The prefix ends in a dot, so SETTINGS comes out as "pelnolor.config.own.settings" and every
     * key built from it sits one level below this namespace.
     */
    public static final String OWN = "pelnolor.config.own.";
    public static final String SETTINGS = OWN + "settings";
    /**
     * Each of these keys is a plain concatenation fixed at compile time; EDIT_LIST, for example,
     * is "pelnolor.config.own.editList". A key added here is not returned by all() until it is
     * also written into ALL below, because nothing gathers the constants automatically.
     */
    public static final String EDIT_LIST = OWN + "editList";
    public static final String ADD = OWN + "add";
    public static final String ADD_MOB = OWN + "addMob";
    public static final String PICK_MOB = OWN + "pickMob";
    public static final String SEARCH_MOB = OWN + "searchMob";
    public static final String UNKNOWN_MOB = OWN + "unknownMob";
    public static final String MOB_NUMBER = OWN + "mobNumber";
    public static final String RESTART_MARK = OWN + "restartMark";
    public static final String RESTART = OWN + "restart";
    /**
     * A dotted suffix nests one key a level under another. RESTART_NOTE is
     * "pelnolor.config.own.restart.note", directly below RESTART's "pelnolor.config.own.restart".
     * Both keys are separate entries in ALL.
     */
    public static final String RESTART_NOTE = OWN + "restart.note";
    public static final String DISCARD = OWN + "discard";
    public static final String DISCARD_NOTE = OWN + "discard.note";
    /**
     * PUSH and WEARTABLE_BUTTON do not extend OWN, so they sit outside its namespace. They are
     * still listed in ALL, so all() returns them.
     */
    public static final String PUSH = "pelnolor.config.push";
    public static final String WEARTABLE_BUTTON = "pelnolor.weartable.button";
    /**
     * These four have no pelnolor prefix at all. They are listed in GAME, not ALL, so all() never
     * returns them.
     */
    public static final String OPTIONS_ON = "options.on";
    public static final String OPTIONS_OFF = "options.off";
    public static final String GUI_DONE = "gui.done";
    public static final String GUI_CANCEL = "gui.cancel";
    /**
     * Tab keys add a "tab." segment below OWN; TAB_GENERAL, for example, is
     * "pelnolor.config.own.tab.general".
     */
    public static final String TAB_PRESETS = OWN + "tab.presets";
    public static final String TAB_CLIENT = OWN + "tab.client";
    public static final String TAB_GENERAL = OWN + "tab.general";
    public static final String TAB_HEALING = OWN + "tab.healing";
    public static final String TAB_MULTIPLIERS = OWN + "tab.multipliers";
    public static final String TAB_TRAMPLING = OWN + "tab.trampling";
    public static final String TAB_EXPLOSIONS = OWN + "tab.explosions";
    public static final String TAB_IMPACTS = OWN + "tab.impacts";
    public static final String TAB_SURFACES = OWN + "tab.surfaces";
    public static final String TAB_PERFORMANCE = OWN + "tab.performance";
    public static final String TAB_REINFORCE = OWN + "tab.reinforce";
    public static final String TAB_POTIONS = OWN + "tab.potions";
    public static final String TAB_WEATHER = OWN + "tab.weather";
    public static final String TAB_GOLEM = OWN + "tab.golem";
    public static final String TAB_LOOT = OWN + "tab.loot";
    public static final String TAB_SPAWNWARD = OWN + "tab.spawnward";
    public static final String TAB_PATHLIGHT = OWN + "tab.pathlight";
    public static final String TAB_INTEGRATION = OWN + "tab.integration";
    public static final String TAB_SPAWNITEMS = OWN + "tab.spawnitems";
    public static final String TAB_MORE = OWN + "tab.more";
    /**
     * These keys come as .one and .many pairs. Nothing in this class picks between the two forms,
     * and ALL lists both, so all() returns each of them.
     */
    public static final String TAB_CHANGED_ONE = OWN + "tab.changed.one";
    public static final String TAB_CHANGED_MANY = OWN + "tab.changed.many";
    public static final String TAB_REFUSED_ONE = OWN + "tab.refused.one";
    public static final String TAB_REFUSED_MANY = OWN + "tab.refused.many";
    /**
     * FAMILY_GRASS, for example, is "pelnolor.config.own.family.grass". These keys live under OWN
     * and are distinct from the "pelnolor.setting.family." keys that title() builds for family
     * categories.
     */
    public static final String FAMILY_ALL = OWN + "family.all";
    public static final String FAMILY_GRASS = OWN + "family.grass";
    public static final String FAMILY_DIRT = OWN + "family.dirt";
    public static final String FAMILY_SAND = OWN + "family.sand";
    public static final String FAMILY_GRAVEL = OWN + "family.gravel";
    public static final String FAMILY_STONE = OWN + "family.stone";
    public static final String FAMILY_COBBLE = OWN + "family.cobble";
    public static final String FAMILY_LEAVES = OWN + "family.leaves";
    public static final String FAMILY_VEGETATION = OWN + "family.vegetation";
    public static final String FAMILY_NETHER = OWN + "family.nether";
    public static final String FAMILY_END = OWN + "family.end";
    public static final String FAMILY_SNOW = OWN + "family.snow";
    public static final String FAMILY_ICE = OWN + "family.ice";
    public static final String FAMILY_FLESH = OWN + "family.flesh";
    public static final String FAMILY_TAINT = OWN + "family.taint";
    public static final String FAMILY_SCULK = OWN + "family.sculk";
    public static final String FAMILY_CLOUD = OWN + "family.cloud";
    public static final String SEARCH_HINT = OWN + "search.hint";
    public static final String SEARCH_NONE = OWN + "search.none";
    public static final String SEARCH_COUNT_ONE = OWN + "search.count.one";
    public static final String SEARCH_COUNT_MANY = OWN + "search.count.many";
    public static final String FILTER_CHANGED = OWN + "filter.changed";
    public static final String FILTER_CHANGED_TIP = OWN + "filter.changed.tip";
    public static final String FILTER_CHANGED_NONE = OWN + "filter.changed.none";
    public static final String SAVE_ONE = OWN + "save.one";
    public static final String SAVE_MANY = OWN + "save.many";
    public static final String FIX_ONE = OWN + "fix.one";
    public static final String FIX_MANY = OWN + "fix.many";
    public static final String UNDO_ALL = OWN + "undoAll";
    public static final String UNDO_ALL_TIP = OWN + "undoAll.tip";
    public static final String RESET_TAB = OWN + "resetTab";
    public static final String RESET_TAB_TIP = OWN + "resetTab.tip";
    public static final String RESET_TAB_ASK = OWN + "resetTab.ask";
    public static final String RESET_TAB_NOTE = OWN + "resetTab.note";
    public static final String RESET_TAB_YES = OWN + "resetTab.yes";
    public static final String RESET_TIP = OWN + "reset.tip";
    public static final String UNDO_TIP = OWN + "undo.tip";
    public static final String RELOAD_MARK = OWN + "reloadMark";
    public static final String BANNER_ONE = OWN + "banner.one";
    public static final String BANNER_MANY = OWN + "banner.many";
    public static final String RANGE = OWN + "range";
    public static final String DEFAULT = OWN + "default";
    /**
     * The refuse keys share a "refuse." segment; REFUSE_BELOW, for example, is
     * "pelnolor.config.own.refuse.below". The two colour refusals use their own "color.refuse."
     * segment instead.
     */
    public static final String REFUSE_NOT_NUMBER = OWN + "refuse.notNumber";
    public static final String REFUSE_NOT_WHOLE = OWN + "refuse.notWhole";
    public static final String REFUSE_BELOW = OWN + "refuse.below";
    public static final String REFUSE_ABOVE = OWN + "refuse.above";
    public static final String REFUSE_EMPTY = OWN + "refuse.empty";
    public static final String CYCLE_TIP = OWN + "cycle.tip";
    public static final String ADD_BLOCK = OWN + "addBlock";
    public static final String ADD_ITEM = OWN + "addItem";
    public static final String ADD_FLUID = OWN + "addFluid";
    public static final String ADD_ENCHANTMENT = OWN + "addEnchantment";
    public static final String PICK_BLOCK = OWN + "pickBlock";
    public static final String PICK_ITEM = OWN + "pickItem";
    public static final String PICK_FLUID = OWN + "pickFluid";
    public static final String PICK_ENCHANTMENT = OWN + "pickEnchantment";
    /**
     * PICK_NONE through PICK_GATHERING use a dotted "pick." segment, unlike the camel-case
     * PICK_BLOCK group above. So "pelnolor.config.own.pick.none" and
     * "pelnolor.config.own.pickBlock" follow different shapes, and new keys must copy the exact
     * spelling.
     */
    public static final String PICK_NONE = OWN + "pick.none";
    public static final String PICK_VARIANT = OWN + "pick.variant";
    public static final String PICK_EVERY = OWN + "pick.every";
    public static final String PICK_SHIFT = OWN + "pick.shift";
    public static final String PICK_GATHERING = OWN + "pick.gathering";
    public static final String FOLD_OPEN = OWN + "fold.open";
    public static final String FOLD_CLOSE = OWN + "fold.close";
    public static final String REMOVE_TIP = OWN + "remove.tip";
    public static final String DRAG_TIP = OWN + "drag.tip";
    public static final String COPY = OWN + "copy";
    public static final String COPY_TIP = OWN + "copy.tip";
    public static final String PASTE = OWN + "paste";
    public static final String PASTE_TIP = OWN + "paste.tip";
    public static final String PASTE_NONE = OWN + "paste.none";
    public static final String PASTE_ADDED_ONE = OWN + "paste.added.one";
    public static final String PASTE_ADDED_MANY = OWN + "paste.added.many";
    public static final String STATUS_NOT_HERE = OWN + "status.notHere";
    public static final String STATUS_UNKNOWN_BLOCK = OWN + "status.unknownBlock";
    public static final String STATUS_UNKNOWN_ITEM = OWN + "status.unknownItem";
    public static final String STATUS_UNKNOWN_FLUID = OWN + "status.unknownFluid";
    public static final String STATUS_UNKNOWN_ORE = OWN + "status.unknownOre";
    public static final String STATUS_UNKNOWN_TAG = OWN + "status.unknownTag";
    public static final String STATUS_UNKNOWN_ENCHANTMENT = OWN + "status.unknownEnchantment";
    public static final String STATUS_UNKNOWN_SPRITE = OWN + "status.unknownSprite";
    public static final String STATUS_UNKNOWN_FAMILY = OWN + "status.unknownFamily";
    public static final String STATUS_UNKNOWN_DIMENSION = OWN + "status.unknownDimension";
    public static final String STATUS_META_REFUSED = OWN + "status.metaRefused";
    public static final String STATUS_NO_ITEM = OWN + "status.noItem";
    public static final String STATUS_EVERY = OWN + "status.every";
    public static final String STATUS_MEMBERS_ONE = OWN + "status.members.one";
    public static final String STATUS_MEMBERS_MANY = OWN + "status.members.many";
    public static final String STATUS_FLUID = OWN + "status.fluid";
    public static final String STATUS_KEPT_OUT = OWN + "status.keptOut";
    public static final String STATUS_ANY_MOB = OWN + "status.anyMob";
    public static final String STATUS_MATCHES_ONE = OWN + "status.matches.one";
    public static final String STATUS_MATCHES_MANY = OWN + "status.matches.many";
    public static final String STATUS_BAD_LINE = OWN + "status.badLine";
    public static final String GRADE_NAME = OWN + "grade.name";
    public static final String GRADE_ORE = OWN + "grade.ore";
    public static final String GRADE_USES = OWN + "grade.uses";
    public static final String GRADE_REACH = OWN + "grade.reach";
    public static final String GRADE_BAD = OWN + "grade.bad";
    public static final String CHIPS_ADD = OWN + "chips.add";
    public static final String CHIPS_TIP = OWN + "chips.tip";
    public static final String COLOR_PICK = OWN + "color.pick";
    public static final String COLOR_HEX = OWN + "color.hex";
    public static final String COLOR_REFUSE_DIGITS = OWN + "color.refuse.digits";
    public static final String COLOR_REFUSE_CHAR = OWN + "color.refuse.char";
    public static final String COLOR_PREVIEW = OWN + "color.preview";
    public static final String COLOR_APPLY = OWN + "color.apply";
    public static final String GREYED = OWN + "greyed";
    public static final String GREYED_PARTIAL = OWN + "greyed.partial";
    public static final String LOCKED = OWN + "locked";
    public static final String LOCKED_NOTE = OWN + "locked.note";
    public static final String SUGGESTED = OWN + "suggested";
    public static final String SUGGESTED_NOTE = OWN + "suggested.note";
    public static final String SERVER_SETS_ONE = OWN + "server.sets.one";
    public static final String SERVER_SETS_MANY = OWN + "server.sets.many";
    public static final String SERVER_SETS_NONE = OWN + "server.sets.none";
    public static final String SERVER_SETS_NOT_HERE = OWN + "server.sets.notHere";
    public static final String PRESET_CHANGES_ONE = OWN + "preset.changes.one";
    public static final String PRESET_CHANGES_MANY = OWN + "preset.changes.many";
    public static final String PRESET_LINE = OWN + "preset.line";
    public static final String PRESET_NONE = OWN + "preset.none";
    public static final String PRESET_MORE = OWN + "preset.more";
    public static final String RESTART_QUIT = OWN + "restart.quit";
    public static final String RESTART_LATER = OWN + "restart.later";
    public static final String RELOAD = OWN + "reload";
    public static final String RELOAD_NOW = OWN + "reload.now";
    public static final String DISCARD_SAVE = OWN + "discard.save";
    public static final String DISCARD_LEAVE = OWN + "discard.leave";
    public static final String DISCARD_STAY = OWN + "discard.stay";
    public static final String TOGGLE_FORGE = OWN + "toggle.forge";
    public static final String TOGGLE_CLOTH = OWN + "toggle.cloth";
    public static final String TOGGLE_TIP = OWN + "toggle.tip";
    public static final String TOGGLE_BACK = OWN + "toggle.back";
    public static final String TOGGLE_BACK_TIP = OWN + "toggle.back.tip";
    public static final String TOGGLE_NONE = OWN + "toggle.none";
    public static final String TOGGLE_ASK = OWN + "toggle.ask";
    public static final String HELP_TITLE = OWN + "help.title";
    /**
     * The help lines are nine separate constants with numeric last segments; HELP_1, for example,
     * is "pelnolor.config.own.help.1". No loop builds them, so another line needs its own constant
     * and its own place in ALL.
     */
    public static final String HELP_1 = OWN + "help.1";
    public static final String HELP_2 = OWN + "help.2";
    public static final String HELP_3 = OWN + "help.3";
    public static final String HELP_4 = OWN + "help.4";
    public static final String HELP_5 = OWN + "help.5";
    public static final String HELP_6 = OWN + "help.6";
    public static final String HELP_7 = OWN + "help.7";
    public static final String HELP_8 = OWN + "help.8";
    public static final String HELP_9 = OWN + "help.9";
    public static final String HEADER_PUSH = OWN + "header.push";
    public static final String HEADER_PUSH_TIP = OWN + "header.push.tip";
    public static final String HEADER_WEARTABLE = OWN + "header.weartable";
    public static final String HEADER_WEARTABLE_TIP = OWN + "header.weartable.tip";
    /**
     * HEADER_BACKUPS, HEADER_BACKUPS_TIP and the BACKUPS_ keys are placed at the very end of ALL,
     * not beside HEADER_PUSH. They therefore come last among the fixed keys that all() returns.
     */
    public static final String HEADER_BACKUPS = OWN + "header.backups";
    public static final String HEADER_BACKUPS_TIP = OWN + "header.backups.tip";
    public static final String BACKUPS_TITLE = OWN + "backups.title";
    public static final String BACKUPS_NONE = OWN + "backups.none";
    public static final String BACKUPS_ROW_ONE = OWN + "backups.row.one";
    public static final String BACKUPS_ROW_MANY = OWN + "backups.row.many";
    public static final String BACKUPS_REASON_SCHEDULED = OWN + "backups.reason.scheduled";
    public static final String BACKUPS_REASON_UPDATE = OWN + "backups.reason.update";
    public static final String BACKUPS_REASON_COMMAND = OWN + "backups.reason.command";
    public static final String BACKUPS_REASON_RESTORE = OWN + "backups.reason.restore";
    public static final String BACKUPS_CHOOSE = OWN + "backups.choose";
    public static final String BACKUPS_CHANGES_ASKING = OWN + "backups.changes.asking";
    public static final String BACKUPS_CHANGES_UNREAD = OWN + "backups.changes.unread";
    public static final String BACKUPS_CHANGES_NONE = OWN + "backups.changes.none";
    public static final String BACKUPS_CHANGES_ONE = OWN + "backups.changes.one";
    public static final String BACKUPS_CHANGES_MANY = OWN + "backups.changes.many";
    public static final String BACKUPS_RESTORE = OWN + "backups.restore";
    public static final String BACKUPS_UNDO = OWN + "backups.undo";
    public static final String BACKUPS_IGNORE = OWN + "backups.ignore";
    public static final String BACKUPS_NEVER = OWN + "backups.never";
    public static final String BACKUPS_ASK_ONE = OWN + "backups.ask.one";
    public static final String BACKUPS_ASK_MANY = OWN + "backups.ask.many";
    public static final String BACKUPS_ASK_NEWEST = OWN + "backups.ask.newest";
    public static final String BACKUPS_ASK_NONE = OWN + "backups.ask.none";
    public static final String BACKUPS_ASK_NEWER = OWN + "backups.ask.newer";
    public static final String BACKUPS_ASK_MIRROR = OWN + "backups.ask.mirror";
    public static final String BACKUPS_ASK_DATA = OWN + "backups.ask.data";
    public static final String BACKUPS_ASK_DATA_ONLY = OWN + "backups.ask.dataOnly";
    public static final String BACKUPS_MIRROR = OWN + "backups.mirror";
    public static final String BACKUPS_MIRROR_DETAIL = OWN + "backups.mirror.detail";
    public static final String ADVANCED = OWN + "advanced";
    public static final String ADVANCED_NOTE = OWN + "advanced.note";
    // settings always listed under advanced
    public static final java.util.List<String> IN_ADVANCED =
        java.util.Collections.unmodifiableList(java.util.Arrays.asList("client.angelicaWearGutter"));

    /** True for a setting the advanced list always carries. */
    public static boolean inAdvanced(String id) { return IN_ADVANCED.contains(id); }
    /**
     * ADVANCED_LAST_CHOSEN and the five keys after it nest under "pelnolor.config.own.advanced",
     * as ADVANCED_NOTE does. FOLDER_ADVANCED sits under "folder." instead.
     */
    public static final String ADVANCED_LAST_CHOSEN = OWN + "advanced.lastChosen";
    public static final String ADVANCED_DEPTH = OWN + "advanced.depth";
    public static final String ADVANCED_HEALING = OWN + "advanced.healing";
    public static final String ADVANCED_PHASES = OWN + "advanced.phases";
    public static final String ADVANCED_QUALITY = OWN + "advanced.quality";
    public static final String ADVANCED_STAGES = OWN + "advanced.stages";
    public static final String ADVANCED_LAYERS = OWN + "advanced.layers";
    public static final String FOLDER_ADVANCED = OWN + "folder.advanced";

    public static final String HINT_BLOCK = OWN + "hint.block";
    public static final String HINT_ITEM = OWN + "hint.item";
    public static final String HINT_MOB = OWN + "hint.mob";
    public static final String HINT_ENCHANTMENT = OWN + "hint.enchantment";
    public static final String HINT_DIMENSION = OWN + "hint.dimension";
    /**
     * HINT_DIMENSION_NAMED is "pelnolor.config.own.hint.dimension.named", one level below
     * HINT_DIMENSION. ALL lists both keys.
     */
    public static final String HINT_DIMENSION_NAMED = OWN + "hint.dimension.named";
    public static final String HINT_TEXTURE = OWN + "hint.texture";
    public static final String HINT_FAMILY = OWN + "hint.family";
    public static final String HINT_GRADE = OWN + "hint.grade";
    public static final String HINT_TEXT = OWN + "hint.text";
    public static final String ADD_DIMENSION = OWN + "addDimension";
    public static final String PICK_DIMENSION = OWN + "pickDimension";
    public static final String PICK_TEXTURE = OWN + "pickTexture";
    public static final String TEXTURE_BLOCK = OWN + "texture.block";
    public static final String TEXTURE_SHOWS = OWN + "texture.shows";
    public static final String DIMENSION_BY_NAME = OWN + "dimension.byName";
    public static final String HOVER_MORE = OWN + "hover.more";
    public static final String HOVER_PAGE = OWN + "hover.page";
    public static final String OPTION_CHOOSE = OWN + "option.choose";

    /**
     * The order of this array is the order in which all() returns the fixed keys, ahead of every
     * generated option key. A constant left out of it still works wherever it is referenced
     * directly, but all() does not return it.
     */
    public static final String[] ALL = {
        SETTINGS, EDIT_LIST, ADD,
        ADD_MOB, PICK_MOB, SEARCH_MOB, UNKNOWN_MOB, MOB_NUMBER,
        RESTART_MARK, RESTART, RESTART_NOTE,
        DISCARD, DISCARD_NOTE,
        PUSH, WEARTABLE_BUTTON,
        TAB_PRESETS, TAB_CLIENT, TAB_GENERAL, TAB_HEALING, TAB_MULTIPLIERS,
        TAB_TRAMPLING, TAB_EXPLOSIONS, TAB_IMPACTS, TAB_SURFACES, TAB_PERFORMANCE,
        TAB_REINFORCE, TAB_POTIONS, TAB_WEATHER, TAB_GOLEM,
        TAB_LOOT, TAB_SPAWNWARD, TAB_PATHLIGHT, TAB_INTEGRATION, TAB_SPAWNITEMS,
        TAB_MORE,
        TAB_CHANGED_ONE, TAB_CHANGED_MANY, TAB_REFUSED_ONE, TAB_REFUSED_MANY,
        FAMILY_ALL, FAMILY_GRASS, FAMILY_DIRT, FAMILY_SAND, FAMILY_GRAVEL,
        FAMILY_STONE, FAMILY_COBBLE,
        FAMILY_LEAVES, FAMILY_VEGETATION, FAMILY_NETHER, FAMILY_END,
        FAMILY_SNOW, FAMILY_ICE, FAMILY_FLESH, FAMILY_TAINT,
        FAMILY_SCULK, FAMILY_CLOUD,
        SEARCH_HINT, SEARCH_NONE, SEARCH_COUNT_ONE, SEARCH_COUNT_MANY,
        FILTER_CHANGED, FILTER_CHANGED_TIP, FILTER_CHANGED_NONE,
        SAVE_ONE, SAVE_MANY, FIX_ONE, FIX_MANY,
        UNDO_ALL, UNDO_ALL_TIP, RESET_TAB, RESET_TAB_TIP,
        RESET_TAB_ASK, RESET_TAB_NOTE, RESET_TAB_YES,
        RESET_TIP, UNDO_TIP, RELOAD_MARK,
        BANNER_ONE, BANNER_MANY,
        RANGE, DEFAULT,
        REFUSE_NOT_NUMBER, REFUSE_NOT_WHOLE, REFUSE_BELOW, REFUSE_ABOVE,
        REFUSE_EMPTY, CYCLE_TIP,
        ADD_BLOCK, ADD_ITEM, ADD_FLUID, ADD_ENCHANTMENT,
        PICK_BLOCK, PICK_ITEM, PICK_FLUID, PICK_ENCHANTMENT,
        PICK_NONE, PICK_VARIANT, PICK_EVERY, PICK_SHIFT, PICK_GATHERING,
        FOLD_OPEN, FOLD_CLOSE, REMOVE_TIP, DRAG_TIP,
        COPY, COPY_TIP, PASTE, PASTE_TIP, PASTE_NONE,
        PASTE_ADDED_ONE, PASTE_ADDED_MANY,
        STATUS_NOT_HERE, STATUS_UNKNOWN_BLOCK, STATUS_UNKNOWN_ITEM,
        STATUS_UNKNOWN_FLUID, STATUS_UNKNOWN_ORE, STATUS_UNKNOWN_TAG,
        STATUS_UNKNOWN_ENCHANTMENT, STATUS_UNKNOWN_SPRITE, STATUS_UNKNOWN_FAMILY,
        STATUS_UNKNOWN_DIMENSION,
        STATUS_META_REFUSED, STATUS_NO_ITEM, STATUS_EVERY,
        STATUS_MEMBERS_ONE, STATUS_MEMBERS_MANY, STATUS_FLUID, STATUS_KEPT_OUT,
        STATUS_ANY_MOB,
        STATUS_MATCHES_ONE, STATUS_MATCHES_MANY, STATUS_BAD_LINE,
        GRADE_NAME, GRADE_ORE, GRADE_USES, GRADE_REACH, GRADE_BAD,
        CHIPS_ADD, CHIPS_TIP,
        COLOR_PICK, COLOR_HEX, COLOR_REFUSE_DIGITS, COLOR_REFUSE_CHAR, COLOR_PREVIEW, COLOR_APPLY,
        GREYED, GREYED_PARTIAL, LOCKED, LOCKED_NOTE, SUGGESTED, SUGGESTED_NOTE,
        SERVER_SETS_ONE, SERVER_SETS_MANY, SERVER_SETS_NONE, SERVER_SETS_NOT_HERE,
        PRESET_CHANGES_ONE, PRESET_CHANGES_MANY, PRESET_LINE, PRESET_NONE, PRESET_MORE,
        RESTART_QUIT, RESTART_LATER,
        RELOAD, RELOAD_NOW,
        DISCARD_SAVE, DISCARD_LEAVE, DISCARD_STAY, TOGGLE_FORGE, TOGGLE_CLOTH,
        TOGGLE_TIP, TOGGLE_BACK, TOGGLE_BACK_TIP, TOGGLE_NONE, TOGGLE_ASK,
        HELP_TITLE, HELP_1, HELP_2, HELP_3, HELP_4, HELP_5, HELP_6, HELP_7, HELP_8, HELP_9,
        HEADER_PUSH, HEADER_PUSH_TIP, HEADER_WEARTABLE, HEADER_WEARTABLE_TIP,
        ADVANCED, ADVANCED_NOTE, ADVANCED_LAST_CHOSEN,
        ADVANCED_DEPTH, ADVANCED_HEALING, ADVANCED_PHASES,
        ADVANCED_QUALITY, ADVANCED_STAGES, ADVANCED_LAYERS, FOLDER_ADVANCED,
        HINT_BLOCK, HINT_ITEM, HINT_MOB, HINT_ENCHANTMENT, HINT_DIMENSION, HINT_DIMENSION_NAMED, HINT_TEXTURE, HINT_FAMILY, HINT_GRADE, HINT_TEXT,
        ADD_DIMENSION, PICK_DIMENSION, PICK_TEXTURE, TEXTURE_BLOCK, TEXTURE_SHOWS, DIMENSION_BY_NAME, HOVER_MORE, HOVER_PAGE, OPTION_CHOOSE,
        HEADER_BACKUPS, HEADER_BACKUPS_TIP, BACKUPS_TITLE, BACKUPS_NONE,
        BACKUPS_ROW_ONE, BACKUPS_ROW_MANY,
        BACKUPS_REASON_SCHEDULED, BACKUPS_REASON_UPDATE,
        BACKUPS_REASON_COMMAND, BACKUPS_REASON_RESTORE,
        BACKUPS_CHOOSE, BACKUPS_CHANGES_ASKING, BACKUPS_CHANGES_UNREAD,
        BACKUPS_CHANGES_NONE, BACKUPS_CHANGES_ONE, BACKUPS_CHANGES_MANY,
        BACKUPS_RESTORE, BACKUPS_UNDO,
        BACKUPS_IGNORE, BACKUPS_NEVER, BACKUPS_ASK_ONE, BACKUPS_ASK_MANY,
        BACKUPS_ASK_NEWEST, BACKUPS_ASK_NONE, BACKUPS_ASK_NEWER,
        BACKUPS_ASK_MIRROR, BACKUPS_ASK_DATA, BACKUPS_ASK_DATA_ONLY,
        BACKUPS_MIRROR, BACKUPS_MIRROR_DETAIL
    };

    /**
     * Kept apart from ALL because these keys are outside the pelnolor namespace; all() does not
     * include them.
     */
    public static final String[] GAME = { OPTIONS_ON, OPTIONS_OFF, GUI_DONE, GUI_CANCEL };

    public static final String REMOVED_PAGE = OWN + "page";

    // the fixed set of values each chooser setting offers, in display order
    public static final java.util.Map<String, java.util.List<String>> CHOOSERS;
    static {
        // A LinkedHashMap keeps insertion order, so both all() and anyone iterating CHOOSERS visit
        // the settings in the order of the puts below, and each value list keeps its display
        // order.
        java.util.Map<String, java.util.List<String>> map =
            new java.util.LinkedHashMap<String, java.util.List<String>>();
        // This one list object serves both presets.wear and presets.healing, so the two settings
        // offer the same six values in the same order.
        java.util.List<String> rungs = java.util.Arrays.asList(
            "very_slow", "slow", "default", "brisk", "quick", "custom");
        // Each value becomes the last segment of its label keys, as in
        // "pelnolor.option.presets.quality.potato". Renaming a value therefore renames its keys,
        // and any matching DETAILED entry has to change with it.
        map.put("presets.quality", java.util.Arrays.asList(
            "potato", "low", "default", "high", "ultra", "custom"));
        map.put("presets.wear", rungs);
        map.put("presets.healing", rungs);
        map.put("presets.phases", java.util.Arrays.asList(
            "default", "fewer", "coarse", "very_coarse", "custom"));
        map.put("presets.depth", java.util.Arrays.asList(
            "none", "shallow", "default", "deep", "deepest", "custom"));
        // These setting names are not family-qualified, so chooser() returns them unchanged and
        // the full name appears in the key. For example, option("general.physicalDecay", "real")
        // gives "pelnolor.option.general.physicalDecay.real".
        map.put("general.physicalDecay", java.util.Arrays.asList("real", "visual", "off"));
        map.put("general.updateNotice", java.util.Arrays.asList("operators", "everyone", "off"));
        map.put("general.updateNoticeReleases", java.util.Arrays.asList("relevant", "all"));
        map.put("client.settingsScreen", java.util.Arrays.asList("own", "other"));
        // costCurve and wearPattern are stored under their bare names. option() cuts a family
        // setting such as "families.grass.costCurve" down to "costCurve", so every family's
        // setting resolves to the same labels that all() generates from these entries.
        map.put("costCurve", java.util.Arrays.asList("flat", "sod", "settle", "pack", "glaze"));
        // This list has 22 values, and 16 of them appear in DETAILED. all() therefore emits 60
        // keys for it: 22 labels, 22 lines and 16 details. A value such as crack, which is absent
        // from DETAILED, gets only its label and line.
        map.put("wearPattern", java.util.Arrays.asList(
            "grass", "crack", "crack_lite", "smooth", "smooth_heavy", "dirt",
            "dirt_lite", "smooth_crack", "smooth_dirt", "crack_dirt", "crack_dirt_lite",
            "flesh", "taint", "sculk", "cloud",
            "sand_trodden", "gravel_parted", "cobble_polished", "snow_packed",
            "ice_scuffed", "nether_charred", "end_bleached"));
        // Wrapping the map as unmodifiable makes put or remove through CHOOSERS throw
        // UnsupportedOperationException. The local map is not kept anywhere else, so the entries
        // are fixed once the class has initialised.
        CHOOSERS = java.util.Collections.unmodifiableMap(map);
    }

    /** True for the categories whose settings belong to a surface family. */
    public static boolean family(String category) {
        // The prefix includes its trailing dot, so "families" alone or "familiesX" returns false.
        // A null category returns false instead of throwing.
        return category != null && category.startsWith("families.");
    }

    /** Drops a family segment so its settings share one set of option labels. */
    public static String chooser(String setting) {
        // "families.".length() is 9, so the dot search starts right after the prefix. For
        // "families.grass.wearPattern" the first dot past index 9 is at 14, the last dot is also
        // at 14, and the result is "wearPattern". "families.grass" has no dot past the prefix and
        // is returned whole. A deeper name such as "families.a.b.c" keeps only "c".
        if (family(setting) && setting.indexOf('.', "families.".length()) >= 0) {
            return setting.substring(setting.lastIndexOf('.') + 1);
        }
        // Any non-family setting, including null, passes through unchanged. A null then appears as
        // the text "null" when option() concatenates it.
        return setting;
    }

    /**
     * Builds a label key for a chooser value. For example, option("presets.depth", "deep") gives
     * "pelnolor.option.presets.depth.deep", and option("families.grass.wearPattern", "crack")
     * gives "pelnolor.option.wearPattern.crack". All families therefore share one label per value.
     */
    public static String option(String setting, String value) {
        // The value is inserted as given and is not checked against CHOOSERS, so a value that no
        // chooser offers still yields a key. The result sits under "pelnolor.option.", not under
        // OWN.
        return "pelnolor.option." + chooser(setting) + "." + value;
    }

    /**
     * For example, optionLine("costCurve", "pack") gives "pelnolor.option.costCurve.pack.line".
     */
    public static String optionLine(String setting, String value) {
        // This inherits option()'s family collapsing, so optionLine("families.sand.costCurve",
        // "pack") gives the same key as the example above.
        return option(setting, value) + ".line";
    }

    /** Key for the longer description of an option value. */
    public static String optionDetail(String setting, String value) {
        // This builds the key for any pair, while all() lists it only for pairs named in DETAILED.
        // For example, optionDetail("presets.depth", "deepest") gives
        // "pelnolor.option.presets.depth.deepest.detail".
        return option(setting, value) + ".detail";
    }

    /**
     * Every family category collapses to the single segment "family". For example,
     * title("families.sand", "costCurve") gives "pelnolor.setting.family.costCurve", the same key
     * as for "families.grass". Other categories stay as given: title("general", "x") gives
     * "pelnolor.setting.general.x".
     */
    public static String title(String category, String key) {
        // Any category beginning with "families.", however many segments follow, becomes just
        // "family" here. chooser(), by contrast, needs a segment after the family and keeps the
        // last one. A null category is not a family and is concatenated as the text "null".
        return "pelnolor.setting." + (family(category) ? "family" : category) + "." + key;
    }

    /**
     * For example, summary("general", "x") gives "pelnolor.setting.general.x.summary". Family
     * categories share summaries just as they share titles.
     */
    public static String summary(String category, String key) {
        return title(category, key) + ".summary";
    }

    /** Every fixed key plus the option labels of each chooser. */
    public static java.util.List<String> all() {
        // A fresh ArrayList is built from the array on each call, so the caller gets a list it can
        // add to or remove from without affecting ALL.
        java.util.List<String> out = new java.util.ArrayList<String>(java.util.Arrays.asList(ALL));
        // The CHOOSERS keys are bare names such as "costCurve", so option() leaves them unchanged.
        // The keys for each value are added side by side: label, then line, then any detail.
        for (java.util.Map.Entry<String, java.util.List<String>> chooser : CHOOSERS.entrySet()) {
            for (String value : chooser.getValue()) {
                out.add(option(chooser.getKey(), value));
                out.add(optionLine(chooser.getKey(), value));
                // The lookup joins the bare setting and the value. "presets.depth" with "deepest"
                // gives "presets.depth.deepest", which is listed, so a detail key is added; "deep"
                // is not listed and gets only two keys. DETAILED is declared below the static
                // block, and static fields initialise in textual order. So all() must not run
                // during class initialisation before DETAILED is set, or contains() would be
                // called on null.
                if (DETAILED.contains(chooser.getKey() + "." + value)) {
                    out.add(optionDetail(chooser.getKey(), value));
                }
            }
        }
        // As a check on the counts: presets.quality has six values, all in DETAILED, so it
        // contributes 18 keys. presets.depth has six values with only deepest detailed, so it
        // contributes 13.
        return out;
    }

    // chooser values that also carry a detail key
    public static final java.util.List<String> DETAILED = java.util.Collections.unmodifiableList(java.util.Arrays.asList(
        "presets.quality.potato", "presets.quality.low", "presets.quality.default",
        "presets.quality.high", "presets.quality.ultra", "presets.quality.custom",
        "presets.wear.custom", "presets.phases.fewer", "presets.phases.coarse",
        "presets.phases.very_coarse", "presets.depth.deepest", "general.physicalDecay.real",
        "general.physicalDecay.visual", "general.updateNotice.operators",
        "general.updateNoticeReleases.relevant",
        "client.settingsScreen.other", "costCurve.flat", "costCurve.sod", "costCurve.settle",
        "costCurve.pack", "costCurve.glaze", "wearPattern.grass",
        "wearPattern.crack_lite", "wearPattern.dirt", "wearPattern.dirt_lite",
        "wearPattern.crack_dirt",
        "wearPattern.flesh", "wearPattern.taint",
        "wearPattern.sculk", "wearPattern.cloud", "wearPattern.sand_trodden",
        "wearPattern.gravel_parted", "wearPattern.cobble_polished", "wearPattern.snow_packed",
        "wearPattern.ice_scuffed", "wearPattern.nether_charred", "wearPattern.end_bleached"));
}
