package com.pelnolor.client.gui;

import com.pelnolor.client.settings.Canvas;
import com.pelnolor.client.settings.Edits;
import com.pelnolor.client.settings.Greying;
import com.pelnolor.client.settings.HoverText;
import com.pelnolor.client.settings.NumberWords;
import com.pelnolor.client.settings.PresetDiff;
import com.pelnolor.client.settings.SettingsIndex;
import com.pelnolor.client.settings.SettingsKeys;
import com.pelnolor.client.settings.Takes;
import com.pelnolor.config.ClientSettingsHeld;
import com.pelnolor.config.ConfigFile;
import com.pelnolor.config.FamilySettings;
import com.pelnolor.config.Presets;
import com.pelnolor.config.ServerRules;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.erosion.CostCurve;
import com.pelnolor.original.FaithfulChains;
import com.pelnolor.original.OriginalSettings;
import com.pelnolor.surface.SurfaceFamily;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p>
 * The state of the settings screen held apart from how it is drawn: which settings there are and whom they belong to, what each tab and listing will show,
 * the editor each setting is given, and the edits made to them.
 * </p>
 */
public final class SettingsModel {

  // Header cells, as {@link #header} lists them.
  public static final String HEADER_TOGGLE = "toggle";

  public static final String HEADER_WEARTABLE = "weartable";

  public static final String HEADER_PUSH = "push";

  public static final String HEADER_BACKUPS = "backups";

  /** Looks up translated words by key. */
  public interface Words {
    String words(String key, Object... args);
    boolean has(String key);
  }

  /** One setting and everything decided about it. */
  public static final class Setting {
    public final String category;
    public final String key;
    public final String id;
    public final ConfigFile.Setting property;
    public final ConfigLayout.Editor editor;
    public final char kind;
    public final String tab;
    public final String page;
    public final int order;
    public final Takes takes;

    Setting(String category, String key, ConfigFile.Setting property, String tab, String page, int order) {
      this.category = category;
      this.key = key;
      // The id is "<category>.<key>", as in "client.wearGradations", the form every lookup by id
      // uses.
      this.id = category + "." + key;
      this.property = property;
      this.editor = ConfigLayout.editorFor(category, key, property);
      this.kind = ConfigLayout.numberKind(category, key, property);
      this.tab = tab;
      this.page = page;
      this.order = order;
      // Only the restart flag and the comment decide takes here; the second argument is always
      // false.
      this.takes = Takes.of(property.requiresMcRestart(), false, property.getComment());
    }

    public boolean isNumber() {
      return editor == ConfigLayout.Editor.NUMBER || editor == ConfigLayout.Editor.SLIDER;
    }
  }

  /** A line in a tab. */
  public enum RowType { SETTING, FOLDER, NOTE, ADVANCED, REMEMBERED, FAITHFUL, DETAIL, ORIGINAL, EMPTY }

  /**
   * A line of a tab or of the results. setting is filled only for SETTING rows; text carries the
   * words of the other kinds; only results fill kicker and spans.
   */
  public static final class Row {
    public final RowType type;
    public final Setting setting;
    public final String text;
    public final String kicker;
    public final List<int[]> spans;

    Row(RowType type, Setting setting, String text, String kicker, List<int[]> spans) {
      this.type = type;
      this.setting = setting;
      this.text = text;
      this.kicker = kicker;
      // A missing spans list becomes an empty one, so readers need no null check.
      this.spans = spans == null ? Collections.emptyList() : spans;
    }

    @Override
    public String toString() {
      return type + (setting != null ? " " + setting.id : "") + (text != null ? " " + text : "");
    }
  }

  /** One line of hover text, in its colour. */
  public static final class Line {
    public final String text;
    public final int color;
    public final boolean shiftIcon;

    Line(String text, int color) {
      this(text, color, false);
    }

    Line(String text, int color, boolean shiftIcon) {
      this.text = text;
      this.color = color;
      this.shiftIcon = shiftIcon;
    }

    @Override
    public String toString() {
      return text;
    }
  }


  private final ConfigFile config;
  private final Words words;
  private final List<String> tabs = new ArrayList<>();
  private final Map<String, List<String>> pages = new LinkedHashMap<>();
  private final List<Setting> settings = new ArrayList<>();
  private final Map<String, Setting> byId = new LinkedHashMap<>();
  private final Edits edits;
  private final Map<String, NumberWords.Refusal> refused = new LinkedHashMap<>();
  private final SettingsIndex index;
  private boolean world;
  /**
   * True until told otherwise, so the toggle button shows by default.
   */
  private boolean otherScreen = true;
  private java.util.Map<String, String> lockedHandedIn;
  private boolean ownWorld;

  public SettingsModel(ConfigFile config, Words words) {
    this.config = config;
    this.words = words;

    Map<String, String> opening = new LinkedHashMap<>();
    Map<String, String> defaults = new LinkedHashMap<>();
    List<SettingsIndex.Entry> entries = new ArrayList<>();

    if (config != null) {
      Collection<String> inFile = config.getCategoryNames();
      tabs.addAll(ConfigLayout.tabs(inFile));

      for (String tab : tabs) {
        // Only the surfaces tab is split into sub-tab pages. Every other tab is one page named as
        // the tab.
        List<String> tabPages = "surfaces".equals(tab) ? ConfigLayout.subTabs(inFile) : Collections.singletonList(tab);
        pages.put(tab, tabPages);

        for (String page : tabPages) {
          // A page whose category is not in the file is still listed in pages, but gets no
          // settings.
          if (!config.hasCategory(page)) {
            continue;
          }
          add(config.getCategory(page), tab, page, opening, defaults, entries);
          for (ConfigFile.Category inside : children(config, page)) {
            add(inside, tab, page, opening, defaults, entries);
          }
        }
      }

      // The faithful chains' settings are listed on the presets tab.
      if (pages.containsKey("presets") && config.hasCategory("faithful")) {
        ConfigFile.Category faithful = config.getCategory("faithful");
        add(faithful, "presets", "presets", opening, defaults, entries);
        for (ConfigFile.Category inside : children(config, "faithful")) {
          add(inside, "presets", "presets", opening, defaults, entries);
        }
      }
    }

    // Edits and the index are built only once every setting is added, from the maps filled along
    // the way.
    this.edits = new Edits(opening, defaults);
    this.index = new SettingsIndex(entries);
  }

  /** The categories directly under a page, in the order the file holds them. */
  static List<ConfigFile.Category> children(ConfigFile config, String name) {
    List<ConfigFile.Category> out = new ArrayList<>();
    String prefix = name + ".";

    for (String each : new ArrayList<>(config.getCategoryNames())) {
      // Takes direct children only: for "presets" it takes "presets.remembered" but not
      // "presets.a.b". The names are copied first, so the loop walks a list of its own.
      if (each.startsWith(prefix) && each.indexOf(".", prefix.length()) < 0) {
        out.add(config.getCategory(each));
      }
    }
    return out;
  }

  private void add(ConfigFile.Category category, String tab, String page, Map<String, String> opening, Map<String, String> defaults,
                   List<SettingsIndex.Entry> entries) {
    String name = category.getName();
    for (String key : ConfigLayout.ordered(name, category.keySet())) {
      ConfigFile.Setting property = category.get(key);
      if (property == null) {
        continue;
      }
      // order is the setting's position in settings, so it rises with each setting added and no
      // two settings share one.
      Setting setting = new Setting(name, property.getName(), property, tab, page, settings.size());
      settings.add(setting);
      byId.put(setting.id, setting);

      // A value the client holds back opens in place of the file's.
      String held = property.isList() ? null : ClientSettingsHeld.effective(name, property.getName());
      opening.put(setting.id, fileValue(setting, held != null ? held : (property.isList() ? null : property.getString()), false));
      defaults.put(setting.id, fileValue(setting, property.isList() ? null : property.getDefault(), true));

      // Remembered settings stay out of search. They are also left out of page rows, the changed
      // filter and resetPage, and reach the screen only through the REMEMBERED row.
      if (setting.editor != ConfigLayout.Editor.REMEMBERED) {
        entries.add(new SettingsIndex.Entry(kicker(page), name, setting.key, title(setting),
            plainSummary(setting) + " " + setting.key.toLowerCase(Locale.ROOT), ConfigWords.withoutRange(property.getComment()), setting.order));
      }
    }
  }

  /** The value as the screen shows it: a list joined into lines, a number in its kind's form. */
  private static String fileValue(Setting setting, String single, boolean asDefault) {
    ConfigFile.Setting property = setting.property;
    if (property.isList()) {
      String[] lines = asDefault ? property.getDefaultList() : property.getStringList();
      return lines == null ? "" : join(lines);
    }
    // A kind of 0 leaves the text as read; any other kind is formatted by NumberWords.shown for
    // that kind.
    if (setting.kind != 0) {
      return NumberWords.shown(single, setting.kind);
    }
    return single == null ? "" : single;
  }

  static String join(String[] lines) {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < lines.length; i++) {
      if (i > 0) {
        out.append('\n');
      }
      out.append(lines[i] == null ? "" : lines[i]);
    }
    return out.toString();
  }

  /** The lines a list value holds, in order. An empty value is no lines. */
  public static List<String> lines(String value) {
    List<String> out = new ArrayList<>();
    if (value == null || value.isEmpty()) {
      return out;
    }
    // The limit -1 keeps trailing empty lines, so "a\n" gives "a" and "", as join wrote them. An
    // empty value gives no lines at all, not one empty line.
    for (String line : value.split("\n", -1)) {
      out.add(line);
    }
    return out;
  }

  // ─── What is on each tab ──────────────────────────────────────────────────────────────────

  public List<String> tabs() {
    return Collections.unmodifiableList(tabs);
  }

  public List<String> pages(String tab) {
    List<String> held = pages.get(tab);
    return held == null ? Collections.emptyList() : held;
  }

  public String tabLabel(String tab) {
    return words.words("pelnolor.config.own.tab." + tab);
  }

  public String pageLabel(String page) {
    if ("surfaces".equals(page)) {
      return words.words("pelnolor.config.own.family.all");
    }
    if (page.startsWith("families.")) {
      return words.words("pelnolor.config.own.family." + ConfigWords.leaf(page));
    }
    return tabLabel(page);
  }

  public String kicker(String page) {
    for (Map.Entry<String, List<String>> tab : pages.entrySet()) {
      if (!tab.getValue().contains(page)) {
        continue;
      }
      // A tab that holds only this page, under the tab's own name.
      if (tab.getValue().size() <= 1 && tab.getKey().equals(page)) {
        return tabLabel(page);
      }
      return tabLabel(tab.getKey()) + " - " + pageLabel(page);
    }
    return pageLabel(page);
  }

  /** Which surface family a page speaks for, if it does. */
  public static SurfaceFamily familyOf(String page) {
    String prefix = "families.";
    if (page != null && page.startsWith(prefix)) {
      // Only pages under "families." speak for a family; byKey decides on the rest of the name.
      return SurfaceFamily.byKey(page.substring(prefix.length()));
    }
    return null;
  }

  // ─── The rows of a tab ─────────────────────────────────────────────────────────────────────

  public List<Row> rows(String page, boolean advancedOpen) {
    return rows(page, advancedOpen, false);
  }

  /**
   * The rows a page shows: a note on the presets page, its settings, the faithful fold and the original row on the presets page, its sub-categories as
   * folders, the remembered values behind the advanced row, and the advanced settings last.
   */
  public List<Row> rows(String page, boolean advancedOpen, boolean faithfulOpen) {
    List<Row> out = new ArrayList<>();
    if (config == null || !config.hasCategory(page)) {
      return out;
    }
    ConfigFile.Category category = config.getCategory(page);

    // The presets page opens on the first sentence of its description.
    if ("presets".equals(page)) {
      String first = firstSentence(category.getComment());
      if (!first.isEmpty()) {
        out.add(new Row(RowType.NOTE, null, first, null, null));
      }
    }

    addSettings(out, category.getName());

    // The faithful fold follows the faithful switch, if the file has the faithful category.
    if ("presets".equals(page)) {
      int end = addFaithful(out, faithfulOpen);
      // end is -1 when the switch row or the faithful category is missing; then no original row is
      // added either.
      if (end >= 0 && originalFound()) {
        // The original row goes after the whole fold.
        out.add(end, new Row(RowType.ORIGINAL, null, words.words(ORIGINAL_ROW), null, null));
      }
    }

    // Each sub-category becomes a folder; the remembered values sit behind the advanced row.
    for (ConfigFile.Category inside : children(config, page)) {
      String name = inside.getName();
      // Matched by full name, so only the presets page gets an advanced row.
      if (name.equals("presets.remembered")) {
        out.add(new Row(RowType.ADVANCED, null, words.words("pelnolor.config.own.advanced"), null, null));
        if (advancedOpen) {
          out.add(new Row(RowType.REMEMBERED, null, null, null, null));
        }
        continue;
      }
      int before = out.size();
      out.add(new Row(RowType.FOLDER, null, ConfigWords.title(ConfigWords.leaf(name)), null, null));
      addSettings(out, name);
      if (out.size() == before + 1) {
        // A folder nothing falls inside falls away with its heading, so no heading is ever bare.
        out.remove(before);
      }
    }

    // Settings marked advanced come last, under their own folder.
    int before = out.size();
    out.add(new Row(RowType.FOLDER, null, words.words("pelnolor.config.own.folder.advanced"), null, null));
    // Only settings of the page's own category are gathered here, not those of its sub-categories.
    for (Setting setting : settings) {
      if (setting.category.equals(category.getName()) && SettingsKeys.inAdvanced(setting.id)) {
        out.add(new Row(RowType.SETTING, setting, null, null, null));
      }
    }
    if (out.size() == before + 1) {
      out.remove(before);
    }

    return out;
  }

  private void addSettings(List<Row> out, String category) {
    for (Setting setting : settings) {
      if (!setting.category.equals(category) || setting.editor == ConfigLayout.Editor.REMEMBERED || SettingsKeys.inAdvanced(setting.id)) {
        continue;
      }
      out.add(new Row(RowType.SETTING, setting, null, null, null));
    }
  }

  /**
   * The opening sentence of a comment, with its full stop.
   */
  static String firstSentence(String text) {
    if (text == null) {
      return "";
    }
    String trimmed = text.trim();
    int at = trimmed.indexOf(". ");
    // Cuts at the first full stop followed by a space, and keeps the stop: "Pick a rung. Each one
    // moves..." gives "Pick a rung.". A text with no ". " is returned whole, so "0.5" does not
    // split it.
    return at < 0 ? trimmed : trimmed.substring(0, at + 1);
  }

  public List<String> idsOf(String tab) {
    List<String> out = new ArrayList<>();
    for (Setting setting : settings) {
      if (setting.tab.equals(tab)) {
        out.add(setting.id);
      }
    }
    return out;
  }

  public List<String> idsOfPage(String page) {
    List<String> out = new ArrayList<>();
    for (Setting setting : settings) {
      if (setting.page.equals(page)) {
        out.add(setting.id);
      }
    }
    return out;
  }

  /**
   * The rows to show instead of {@link #rows}: what a search finds, ranked, or every setting with something different from its default.
   *
   * <p>Results are built from every category, not only the current page.</p>
   *
   * @return null when neither a search nor the changed filter is in effect, which leaves {@link #rows} to be shown.
   */
  public List<Row> results(String query, boolean changedOnly) {
    // A query of only spaces counts as no search.
    boolean searching = query != null && !query.trim().isEmpty();
    if (!searching && !changedOnly) {
      return null;
    }

    List<Row> out = new ArrayList<>();
    if (searching) {
      for (SettingsIndex.Hit hit : index.find(query)) {
        Setting setting = byId.get(hit.entry.id());
        // With both in effect, the changed filter narrows the hits. The empty line then names the
        // filter rather than the query.
        if (setting != null && (!changedOnly || !edits.atDefault(setting.id))) {
          // The kicker comes from the index entry, which kicker(page) built when the model was
          // made.
          out.add(new Row(RowType.SETTING, setting, null, hit.entry.tab, hit.nameSpans));
        }
      }
      if (out.isEmpty()) {
        out.add(new Row(RowType.EMPTY, null,
            changedOnly ? words.words("pelnolor.config.own.filter.changed.none")
                        : words.words("pelnolor.config.own.search.none", query.trim()), null, null));
      }
      return out;
    }

    for (Setting setting : settings) {
      // This filter asks edits.atDefault, unlike dot and saveLabel, which ask edits.changed.
      if (setting.editor != ConfigLayout.Editor.REMEMBERED && !edits.atDefault(setting.id)) {
        out.add(new Row(RowType.SETTING, setting, null, kicker(setting.page), null));
      }
    }
    if (out.isEmpty()) {
      out.add(new Row(RowType.EMPTY, null, words.words("pelnolor.config.own.filter.changed.none"), null, null));
    }
    return out;
  }

  /** How many settings {@link #results} turned up, in words. */
  public String resultCount(List<Row> results) {
    int found = 0;
    if (results != null) {
      for (Row row : results) {
        // Only SETTING rows count, so a list holding just its EMPTY line counts 0.
        if (row.type == RowType.SETTING) {
          found++;
        }
      }
    }
    return found == 1 ? words.words("pelnolor.config.own.search.count.one")
                      : words.words("pelnolor.config.own.search.count.many", found);
  }

  // ─── What one setting says about itself ────────────────────────────────────────────────────

  public Setting setting(String id) {
    return byId.get(id);
  }

  public List<Setting> settings() {
    return Collections.unmodifiableList(settings);
  }

  public String title(Setting setting) {
    String key = SettingsKeys.title(setting.category, setting.key);
    // Without words for the title, the key is turned into one.
    return words.has(key) ? words.words(key) : ConfigWords.title(setting.key);
  }

  private String plainSummary(Setting setting) {
    String key = SettingsKeys.summary(setting.category, setting.key);
    return words.has(key) ? words.words(key) : "";
  }

  /** A preset chooser's summary describes the chosen rung when there are words for it. */
  public String summary(Setting setting) {
    if (setting.editor == ConfigLayout.Editor.CHOOSER) {
      String line = SettingsKeys.optionLine(setting.id, edits.value(setting.id));
      // Only preset choosers use option lines; other choosers keep their plain summary.
      if ("presets".equals(setting.category) && words.has(line)) {
        return words.words(line);
      }
    }
    return plainSummary(setting);
  }

  /**
   * Whether a row offers to be reset: a preset only when it is off its default, anything else always.
   */
  public boolean showsReset(Setting setting) {
    if ("presets".equals(setting.category)) {
      return !edits.atDefault(setting.id);
    }
    return true;
  }

  public String value(Setting setting) {
    return edits.value(setting.id);
  }

  public String optionTitle(Setting setting, String value) {
    String key = SettingsKeys.option(setting.id, value);
    return words.has(key) ? words.words(key) : value;
  }

  public boolean on(Setting setting) {
    return Boolean.parseBoolean(value(setting));
  }

  public String range(Setting setting) {
    ConfigFile.Setting property = setting.property;
    String def = NumberWords.shownBound(property.getDefault());

    // The min-max line shows only when NumberWords counts the setting as bounded; otherwise only
    // the default is shown.
    if (NumberWords.bounded(false, property.getType().name(), ConfigLayout.minOf(property), ConfigLayout.maxOf(property), property.getDefault())) {
      return words.words("pelnolor.config.own.range", NumberWords.shownBound(ConfigLayout.minOf(property)),
          NumberWords.shownBound(ConfigLayout.maxOf(property)), def);
    }
    return words.words("pelnolor.config.own.default", def);
  }

  public List<String> choices(Setting setting) {
    String[] valid = setting.property.getValidValues();
    List<String> out = new ArrayList<>();
    if (valid != null) {
      Collections.addAll(out, valid);
    }
    return out;
  }

  public Edits edits() {
    return edits;
  }

  /** Whether a world is open, which greys the settings that take effect on a world restart. */
  public void world(boolean world) {
    this.world = world;
  }

  /** Whether the open world is the player's own, which offers the backups button. */
  public void ownWorld(boolean own) {
    ownWorld = own;
  }

  public boolean world() {
    return world;
  }

  /** Whether there is another settings screen to switch to. */
  public void otherScreen(boolean exists) {
    otherScreen = exists;
  }

  /**
   * The locked values handed in from outside, by id; null falls back to the server rules.
   */
  public void locked(java.util.Map<String, String> values) {
    // The map is copied. An empty map, unlike null, locks nothing and keeps ServerRules out for
    // the settings the server carries.
    lockedHandedIn = values == null ? null : new java.util.HashMap<>(values);
  }

  /** The value a setting is locked at, by the client holding it or by the server; null when it is not locked. */
  public String locked(Setting setting) {
    // The client's forced value comes first. A server lock applies only to settings the server
    // carries, and a handed-in map takes the place of ServerRules entirely.
    String forced = ClientSettingsHeld.forced(setting.category, setting.key);
    if (forced != null) {
      return fileValue(setting, forced, false);
    }

    // Only settings the server carries can be locked by it.
    if (!ServerRules.serverCarries(setting.category, setting.key)) {
      return null;
    }

    if (lockedHandedIn != null) {
      return lockedHandedIn.get(setting.id);
    }

    return ServerRules.lockedValue(setting.category, setting.key);
  }

  /** The server's suggestion for a setting this client has not held back, formatted as the screen shows it. */
  public String suggested(Setting setting) {
    if (!ClientSettingsHeld.suggested(setting.category, setting.key)) {
      return null;
    }
    String value = ClientSettingsHeld.suggestion(setting.category, setting.key);
    return value == null ? null : fileValue(setting, value, false);
  }

  // ─── Greying ───────────────────────────────────────────────────────────────────────────────

  /** The rule that greys the setting out under its switch's current value, if any. */
  public Greying.Rule greyedBy(Setting setting) {
    Greying.Rule rule = Greying.governing(setting.category, setting.key);
    if (rule == null) {
      return null;
    }
    String on = edits.value(rule.switchSetting());
    // A switch with no value greys nothing.
    if (on == null) {
      return null;
    }
    return Greying.greyed(rule, Boolean.parseBoolean(on)) ? rule : null;
  }

  public boolean greyed(Setting setting) {
    // Settings that take effect on a world restart are greyed only while a world is open.
    return greyedBy(setting) != null || (world && setting.takes == Takes.WORLD);
  }

  /**
   * Enabled when neither greyed out nor locked.
   */
  public boolean enabled(Setting setting) {
    return !greyed(setting) && locked(setting) == null;
  }

  // ─── What has been refused ─────────────────────────────────────────────────────────────────

  public NumberWords.Refusal refusal(String id) {
    return refused.get(id);
  }

  public int refusedCount() {
    return refused.size();
  }

  public String refusalWords(NumberWords.Refusal refusal) {
    return refusal.arg == null ? words.words(refusal.key) : words.words(refusal.key, refusal.arg);
  }

  /** 2 when anything in the group is refused, else 1 when anything in it has changed, else 0. */
  public int dot(Collection<String> ids) {
    boolean changed = false;
    for (String id : ids) {
      // One refusal settles the group at 2; the ids after it are not looked at.
      if (refused.containsKey(id)) {
        return 2;
      }
      if (edits.changed(id)) {
        changed = true;
      }
    }
    return changed ? 1 : 0;
  }

  public String saveLabel() {
    // Refusals outrank changes: with any value refused, the button asks for fixing rather than
    // saving, whatever has changed.
    int refusedNow = refused.size();
    if (refusedNow == 1) {
      return words.words("pelnolor.config.own.fix.one");
    }
    if (refusedNow > 1) {
      return words.words("pelnolor.config.own.fix.many", refusedNow);
    }
    int changed = edits.changedCount();
    if (changed == 1) {
      return words.words("pelnolor.config.own.save.one");
    }
    if (changed > 1) {
      return words.words("pelnolor.config.own.save.many", changed);
    }
    return words.words("gui.done");
  }

  public boolean saveHeld() {
    return !refused.isEmpty();
  }

  public String banner() {
    int refusedNow = refused.size();
    if (refusedNow == 0) {
      return null;
    }
    return refusedNow == 1 ? words.words("pelnolor.config.own.banner.one")
                           : words.words("pelnolor.config.own.banner.many", refusedNow);
  }

  public boolean changed() {
    return edits.changedCount() > 0;
  }

  // ─── Editing ───────────────────────────────────────────────────────────────────────────────

  /** Hold what the box holds while it is bad, write it the moment it is good. */
  public NumberWords.Refusal type(Setting setting, String text) {
    // A bad number is held in refused and not written, so edits keeps the last good value. A good
    // one clears the refusal and is written trimmed. Text for any other editor is written as
    // typed.
    if (setting.isNumber()) {
      NumberWords.Refusal why = NumberWords.check(text, setting.kind, ConfigLayout.minOf(setting.property),
          ConfigLayout.maxOf(setting.property));
      if (why != null) {
        refused.put(setting.id, why);
        return why;
      }
      refused.remove(setting.id);
      edits.set(setting.id, text.trim());
      return null;
    }
    edits.set(setting.id, text);
    return null;
  }

  public String step(Setting setting, String text, int direction, boolean shift, boolean ctrl) {
    String stepped = NumberWords.step(text, setting.kind, ConfigLayout.minOf(setting.property), ConfigLayout.maxOf(setting.property),
        NumberWords.shownBound(setting.property.getDefault()), direction, shift, ctrl);
    // The stepped text goes through type, so a step that lands out of range is refused like typed
    // text.
    type(setting, stepped);
    return stepped;
  }

  public void toggle(Setting setting) {
    // Anything other than "true", in any case, counts as off, so a missing value toggles to
    // "true".
    edits.set(setting.id, String.valueOf(!on(setting)));
  }

  public void choose(Setting setting, String value) {
    if (!"presets".equals(setting.category)) {
      edits.set(setting.id, value);
      return;
    }

    // One undo step from the rung's name to where it lands the numbers.
    Map<String, String> group = new LinkedHashMap<>();
    // The chooser's own value goes first, then the figures its rung sets. For the custom rung the
    // group holds only the chooser.
    group.put(setting.id, value);
    group.putAll(presetValues(setting.key, value));
    edits.group(group);
  }

  public void reset(Setting setting) {
    // The refusal is dropped because the box's text gives way to the default.
    refused.remove(setting.id);
    edits.set(setting.id, edits.defaultOf(setting.id));
  }

  public void revert(Setting setting) {
    refused.remove(setting.id);
    edits.revert(setting.id);
  }

  public void revertAll() {
    refused.clear();
    edits.revertAll();
  }

  public void resetPage(String page) {
    List<String> ids = new ArrayList<>();
    for (String id : idsOfPage(page)) {
      Setting setting = byId.get(id);
      if (setting != null && setting.editor != ConfigLayout.Editor.REMEMBERED) {
        ids.add(id);
      }
    }
    // On the presets page this also resets the faithful settings, which carry that page.
    for (String id : ids) {
      refused.remove(id);
    }
    edits.resetAll(ids);
  }

  public void undoLast() {
    // Refusals are dropped only for the ids the undo touched.
    for (String id : edits.undoLast()) {
      refused.remove(id);
    }
  }

  // ─── Presets ───────────────────────────────────────────────────────────────────────────────

  /** The values a preset rung lands on, written under the preset's own names. */
  public Map<String, String> presetValues(String axis, String rung) {
    Map<String, String> out = new LinkedHashMap<>();
    // The custom rung, or no rung, sets no figures.
    if (rung == null || "custom".equals(rung)) {
      return out;
    }

    // The faithful switch lands on the faithful chains' values.
    if ("faithful".equals(axis)) {
      return Boolean.parseBoolean(rung) ? keepKnown(faithfulValues()) : out;
    }

    // Quality sets the texture settings.
    if ("quality".equals(axis)) {
      int[] q = Presets.quality(rung);
      // q holds, in order: gradations, rotations, sprites, textured surfaces and a per-surface
      // flag. Any non-zero flag reads "true".
      out.put("client.wearGradations", String.valueOf(q[0]));
      out.put("client.wearRotations", String.valueOf(q[1]));
      out.put("client.maxWearSprites", String.valueOf(q[2]));
      out.put("surfaces.maxTexturedSurfaces", String.valueOf(q[3]));
      out.put("client.perSurfaceTextures", String.valueOf(q[4] != 0));
      return keepKnown(out);
    }

    // Every other axis sets figures for each staged family.
    for (SurfaceFamily family : SurfaceFamily.values()) {
      // Families that are not staged, or that have no config of their own, get no figures.
      if (!family.staged || TrmtConfig.family(family) == null) {
        continue;
      }

      String category = ConfigLayout.familyCategory(family);
      Presets.Figures figures = Presets.previewed(family, axis, rung);

      if ("wear".equals(axis)) {
        out.put(category + ".thresholdMin", decimal(figures.thresholdMin));
        out.put(category + ".thresholdMax", decimal(figures.thresholdMax));
      } else if ("healing".equals(axis)) {
        out.put(category + ".healDaysPerStage", NumberWords.number(figures.healDaysPerStage));
      } else if ("phases".equals(axis)) {
        out.put(category + ".stages", String.valueOf(figures.stages));
        out.put(category + ".layersPerDepth", String.valueOf(figures.layersPerDepth));
      } else if ("depth".equals(axis)) {
        out.put(category + ".maxSinkPixels", String.valueOf(figures.maxSinkPixels));
      }
    }
    // Ids with no setting on this screen are dropped, so a family whose category is missing from
    // the file moves nothing.
    return keepKnown(out);
  }

  /** A float as its shortest decimal, not widened to the double nearest it. */
  private static String decimal(float value) {
    // Float.toString gives the shortest text that reads back as the same float. So 0.1f is passed
    // on as 0.1, not as the widened 0.10000000149011612.
    return NumberWords.number(Double.parseDouble(Float.toString(value)));
  }

  /**
   * Only the values whose ids this screen has settings for.
   */
  private Map<String, String> keepKnown(Map<String, String> values) {
    Map<String, String> out = new LinkedHashMap<>();
    for (Map.Entry<String, String> one : values.entrySet()) {
      if (byId.containsKey(one.getKey())) {
        out.put(one.getKey(), one.getValue());
      }
    }
    return out;
  }

  /** The settings a rung would move, worded the way the list builds them. */
  public List<String> presetChanges(Setting preset, String rung) {
    if ("faithful".equals(preset.key)) {
      return Boolean.parseBoolean(rung) ? faithfulChanges() : new ArrayList<>();
    }

    List<String> out = tuningChanges(preset, rung);
    if (TUNING.contains(preset.key) && faithfulOn()) {
      // The faithful chooser line goes straight after the heading line, at index 1. When the rung
      // listed nothing, as custom does, it lands at 0 as the only line.
      out.add(Math.min(1, out.size()), words.words(FAITHFUL_CHOOSER));
    }
    return out;
  }

  static final List<String> TUNING = Collections.unmodifiableList(Arrays.asList("wear", "healing", "phases", "depth"));

  static final String FAITHFUL = "presets.faithful";
  static final String FAITHFUL_FOLD = "pelnolor.config.own.faithful.fold";
  static final String FAITHFUL_OFF = "pelnolor.config.own.faithful.off";
  static final String FAITHFUL_CHANGES_ONE = "pelnolor.config.own.faithful.changes.one";
  static final String FAITHFUL_CHANGES_MANY = "pelnolor.config.own.faithful.changes.many";
  static final String FAITHFUL_NONE = "pelnolor.config.own.faithful.none";
  static final String FAITHFUL_NOTHING = "pelnolor.config.own.faithful.nothing";
  static final String FAITHFUL_SPEEDS = "pelnolor.config.own.faithful.speeds";
  static final String FAITHFUL_KEPT = "pelnolor.config.own.faithful.kept";
  static final String FAITHFUL_EVERY = "pelnolor.config.own.faithful.every";
  static final String FAITHFUL_CHOOSER = "pelnolor.config.own.faithful.chooser";

  /** The lines saying what a tuning rung would change, listing at most {@link #PRESET_LINES} of them. */
  private List<String> tuningChanges(Setting preset, String rung) {
    List<String> out = new ArrayList<>();

    Map<String, String> wanted = presetValues(preset.key, rung);
    if (wanted.isEmpty()) {
      return out;
    }

    List<PresetDiff.Change> changes = PresetDiff.diff(edits.values(), wanted, new ArrayList<>(byId.keySet()));
    String named = optionTitle(preset, rung);

    if (changes.isEmpty()) {
      out.add(words.words("pelnolor.config.own.preset.none", named));
      return out;
    }

    out.add(changes.size() == 1 ? words.words("pelnolor.config.own.preset.changes.one", named)
        : words.words("pelnolor.config.own.preset.changes.many", named, changes.size()));
    // Lists at most PRESET_LINES changes. 15 changes give the heading, 12 lines and a line saying
    // 3 more.
    for (int i = 0; i < changes.size() && i < PRESET_LINES; i++) {
      PresetDiff.Change change = changes.get(i);
      Setting setting = byId.get(change.id);
      out.add(words.words("pelnolor.config.own.preset.line", setting == null ? change.id : named(setting), said(change.from), said(change.to)));
    }
    if (changes.size() > PRESET_LINES) {
      out.add(words.words("pelnolor.config.own.preset.more", changes.size() - PRESET_LINES));
    }
    return out;
  }

  /** How many of the changes a preset's hover lists before it says there are more. */
  static final int PRESET_LINES = 12;

  /** A setting's name with the surface it speaks for, when it speaks for one. Naming only the setting names two settings the same. */
  String named(Setting setting) {
    // A family page puts its label in front, so settings of two families with the same key read
    // apart.
    SurfaceFamily family = familyOf(setting.category);
    return family == null ? title(setting) : pageLabel(setting.category) + " - " + title(setting);
  }

  private String said(String value) {
    if ("true".equals(value)) {
      return words.words("options.on");
    }
    if ("false".equals(value)) {
      return words.words("options.off");
    }
    return value == null ? "" : value;
  }

  // ─── Emulating the original turn-based spreading ────────────────────────────────────────────

  /** The speed settings the faithful fold reports when they are not one. */
  static final List<String> SPEEDS = Collections.unmodifiableList(
      Arrays.asList("general.globalSpeed", "general.erosionSpeed", "healing.healingRate"));

  public boolean faithfulOn() {
    return Boolean.parseBoolean(edits.value(FAITHFUL));
  }

  /** Puts the faithful fold after the faithful switch; returns the index just past the fold, or -1 when there is none. */
  private int addFaithful(List<Row> out, boolean open) {
    int at = -1;
    // If more than one row holds the faithful switch, the last one wins.
    for (int i = 0; i < out.size(); i++) {
      Setting setting = out.get(i).setting;
      if (setting != null && FAITHFUL.equals(setting.id)) {
        at = i;
      }
    }
    if (at < 0 || !config.hasCategory("faithful")) {
      return -1;
    }

    List<Row> fold = new ArrayList<>();
    fold.add(new Row(RowType.FAITHFUL, null, words.words(FAITHFUL_FOLD), null, null));

    if (open) {
      for (String line : faithfulDetail()) {
        fold.add(new Row(RowType.DETAIL, null, line, null, null));
      }

      ConfigFile.Category heading = config.getCategory("faithful");
      addFolder(fold, words.words(FAITHFUL_EVERY), heading.getName());
      for (ConfigFile.Category inside : children(config, "faithful")) {
        String name = inside.getName();
        addFolder(fold, surfaceWords(name.substring(name.lastIndexOf('.') + 1)), name);
      }
    }

    // The fold goes straight after the switch row and pushes later rows down. The returned index
    // is where the original row is then inserted.
    out.addAll(at + 1, fold);
    return at + 1 + fold.size();
  }

  private void addFolder(List<Row> out, String title, String category) {
    int before = out.size();
    out.add(new Row(RowType.FOLDER, null, title, null, null));
    addSettings(out, category);
    if (out.size() == before + 1) {
      out.remove(before);
    }
  }

  /** A surface's name in the screen's words, or its key as a title. */
  private String surfaceWords(String surface) {
    String key = "pelnolor.config.own.family." + surface;
    return words.has(key) ? words.words(key) : ConfigWords.title(surface);
  }

  /**
   * The lines the open faithful fold shows.
   */
  public List<String> faithfulDetail() {
    List<String> out = new ArrayList<>();

    if (!faithfulOn()) {
      out.add(words.words(FAITHFUL_OFF));
    }

    out.addAll(faithfulChanges());

    String speeds = speedsApplied();
    if (speeds != null) {
      out.add(speeds);
    }

    out.add(words.words(FAITHFUL_KEPT));
    return out;
  }

  /**
   * The lines saying what turning the faithful switch on would change, or that nothing would.
   */
  private List<String> faithfulChanges() {
    List<String> out = new ArrayList<>();

    // Ids the screen has no setting for are compared against the figures their family shipped with.
    Map<String, String> current = new LinkedHashMap<>(edits.values());
    // These wanted values do not go through keepKnown, unlike the faithful axis in presetValues.
    // Ids with no row are listed as well, and faithfulNamed names them.
    Map<String, String> wanted = faithfulValues();
    for (String id : wanted.keySet()) {
      if (!byId.containsKey(id)) {
        // shippedFigure gives a figure only for thresholdMin and thresholdMax. Any other id
        // without a row is compared as null.
        current.put(id, shippedFigure(id));
      }
    }

    List<PresetDiff.Change> changes = PresetDiff.diff(current, wanted, new ArrayList<>(byId.keySet()));

    if (changes.isEmpty()) {
      out.add(words.words(FAITHFUL_NONE));
      return out;
    }

    out.add(changes.size() == 1 ? words.words(FAITHFUL_CHANGES_ONE)
                                : words.words(FAITHFUL_CHANGES_MANY, changes.size()));
    for (PresetDiff.Change change : changes) {
      out.add(words.words("pelnolor.config.own.preset.line", faithfulNamed(change.id), listed(change.from), listed(change.to)));
    }
    return out;
  }

  /** What the fold calls a setting, by its own row or by the faithful row that fills it. */
  private String faithfulNamed(String id) {
    Setting setting = byId.get(id);
    if (setting != null) {
      return named(setting);
    }

    String family = "families.";
    String rest = id.startsWith(family) ? id.substring(family.length()) : id;

    Setting filler = byId.get("faithful." + rest);
    int dot = rest.indexOf('.');
    // "families.<family>.<key>" is named through the matching "faithful.<family>.<key>" row, as
    // "<family words> - <row title>". Without a filler row or a dot, the raw id is shown.
    return dot >= 0 && filler != null ? surfaceWords(rest.substring(0, dot)) + " - " + title(filler) : id;
  }

  /**
   * The shipped threshold figure for a family setting the screen has no row for; null otherwise.
   */
  private static String shippedFigure(String id) {
    String family = "families.";
    if (!id.startsWith(family)) {
      return null;
    }
    String rest = id.substring(family.length());
    int dot = rest.indexOf('.');
    SurfaceFamily surface = dot < 0 ? null : SurfaceFamily.byKey(rest.substring(0, dot));
    if (surface == null) {
      return null;
    }

    FamilySettings shipped = FamilySettings.shipped(surface);
    String key = rest.substring(dot + 1);
    if ("thresholdMin".equals(key)) {
      return decimal(shipped.thresholdMin);
    }
    if ("thresholdMax".equals(key)) {
      return decimal(shipped.thresholdMax);
    }
    return null;
  }

  /**
   * A value as the fold lists it: whole numbers without their zero decimals, lists on one line, switches as on and off.
   */
  private String listed(String value) {
    if (value == null || value.isEmpty()) {
      return words.words(FAITHFUL_NOTHING);
    }
    String trimmed = value.trim();
    // Drops only an all-zero fraction: "12.0" and "-3.00" become "12" and "-3", while "1.50" is
    // passed on unchanged.
    if (trimmed.matches("-?[0-9]+\\.0+")) {
      return trimmed.substring(0, trimmed.indexOf('.'));
    }
    return said(value.replace("\n", ", "));
  }

  /** The speeds that are not one, named with their values; null when all are one. */
  private String speedsApplied() {
    List<String> off = new ArrayList<>();
    for (String id : SPEEDS) {
      Setting setting = byId.get(id);
      String value = edits.value(id);
      // Speeds without a row or a value are left out.
      if (setting != null && value != null && !PresetDiff.same(value, "1")) {
        off.add(title(setting) + " " + value);
      }
    }

    if (off.isEmpty()) {
      return null;
    }

    StringBuilder joined = new StringBuilder();
    for (String one : off) {
      if (joined.length() > 0) {
        joined.append(", ");
      }
      joined.append(one);
    }
    return words.words(FAITHFUL_SPEEDS, joined.toString());
  }

  /**
   * The values the faithful switch lands on, read from the faithful settings.
   * Returned so a test reads values rather than words.
   */
  Map<String, String> faithfulValues() {
    Map<String, String> out = new LinkedHashMap<>();

    for (SurfaceFamily base : new SurfaceFamily[]{ SurfaceFamily.GRASS, SurfaceFamily.DIRT, SurfaceFamily.SAND }) {
      String category = ConfigLayout.familyCategory(base);
      String from = "faithful." + base.key();

      // Flat cost and a single wear step.
      out.put(category + ".stages", String.valueOf(FaithfulChains.stages(base)));
      // put skips null, so a faithful setting the screen lacks leaves its target out rather than
      // clearing it.
      put(out, category + ".thresholdMin", edits.value(from + ".thresholdMin"));
      put(out, category + ".thresholdMax", edits.value(from + ".thresholdMax"));
      out.put(category + ".costCurve", CostCurve.FLAT.key());
      out.put(category + ".maxWear", "1");

      // Only grass wears through, to dirt.
      out.put(category + ".wearsThroughTo", base == SurfaceFamily.GRASS ? SurfaceFamily.DIRT.key() : "");

      // Dirt takes its heal days whole. Grass and sand take only the first line of their lists, so
      // "3\n5" gives "3".
      String heal = base == SurfaceFamily.DIRT ? edits.value("faithful.dirtHealDays")
                                               : firstLine(edits.value(base == SurfaceFamily.GRASS ? "faithful.grassHealDays" : "faithful.sandHealDays"));
      put(out, category + ".healDaysPerStage", heal);

      // Only sand gets a sink depth here.
      if (base == SurfaceFamily.SAND) {
        out.put(category + ".maxSinkPixels", String.valueOf(FaithfulChains.deepest(base)));
      }
    }

    // Leaves and vegetation take only their thresholds here.
    for (SurfaceFamily target : new SurfaceFamily[]{ SurfaceFamily.LEAVES, SurfaceFamily.VEGETATION }) {
      String category = ConfigLayout.familyCategory(target);
      String from = "faithful." + target.key();
      put(out, category + ".thresholdMin", edits.value(from + ".thresholdMin"));
      put(out, category + ".thresholdMax", edits.value(from + ".thresholdMax"));
    }

    String trampling = "trampling.";
    put(out, trampling + "leaves", edits.value("faithful.leaves.wears"));
    put(out, trampling + "vegetation", edits.value("faithful.vegetation.wears"));
    put(out, trampling + "leavesDropChance", edits.value("faithful.leaves.dropChance"));
    put(out, trampling + "vegetationDropChance", edits.value("faithful.vegetation.dropChance"));
    return out;
  }

  private static void put(Map<String, String> out, String id, String value) {
    if (value != null) {
      out.put(id, value);
    }
  }

  private static String firstLine(String lines) {
    if (lines == null) {
      return null;
    }
    int end = lines.indexOf('\n');
    return end < 0 ? lines : lines.substring(0, end);
  }

  // ─── The original settings file ─────────────────────────────────────────────────────────────

  /** The translation key naming each rung. */
  static String originalWords(String rung) {
    return "pelnolor.config.own.original." + rung;
  }

  public static final String ORIGINAL_FILE = "trmt.json";

  /** The original row's two rungs. */
  public static final String ORIGINAL_OFF = "off";

  public static final String ORIGINAL_ON = "on";

  static final String ORIGINAL_ROW = "pelnolor.config.own.original.row";

  static final String ORIGINAL_UNMATCHED = "pelnolor.config.own.original.unmatched";
  static final String ORIGINAL_UNREAD = "pelnolor.config.own.original.unread";
  static final String ORIGINAL_PLANT = "pelnolor.config.own.original.plant";
  static final String ORIGINAL_RANGE = "pelnolor.config.own.original.range";
  static final String ORIGINAL_ABSENT = "pelnolor.config.own.original.absent";
  static final String ORIGINAL_ABSENT_LIST = "pelnolor.config.own.original.absent.list";
  static final String ORIGINAL_BROKEN = "pelnolor.config.own.original.broken";

  /** Every translation key the original row uses. */
  static final List<String> ORIGINAL_WORDS = Collections.unmodifiableList(Arrays.asList(
      ORIGINAL_ROW, originalWords(ORIGINAL_OFF), originalWords(ORIGINAL_OFF) + ".line",
      originalWords(ORIGINAL_OFF) + ".detail", originalWords(ORIGINAL_ON), originalWords(ORIGINAL_ON) + ".line",
      originalWords(ORIGINAL_ON) + ".detail", ORIGINAL_UNMATCHED, ORIGINAL_UNREAD, ORIGINAL_PLANT, ORIGINAL_RANGE,
      ORIGINAL_ABSENT, ORIGINAL_ABSENT_LIST, ORIGINAL_BROKEN));

  private OriginalSettings.Reading original;

  /** Room left on a hover line for the shift icon. */
  static final int SHIFT_ICON_ROOM = 18;

  /**
   * Reads the original settings file's text once and holds the reading; null forgets it.
   */
  public void original(String text) {
    // The text is read here once, so every later call shares the one reading.
    original = text == null ? null : OriginalSettings.read(text, "26.3");
  }

  /** Whether there is an original reading and a faithful category to apply it to. */
  public boolean originalFound() {
    return original != null && config != null && config.hasCategory("faithful");
  }

  /**
   * The two rungs, off first.
   */
  public List<String> originalChoices() {
    return Arrays.asList(ORIGINAL_OFF, ORIGINAL_ON);
  }

  /**
   * On when every value the original would set is already held; off otherwise.
   */
  public String originalChosen() {
    java.util.Map<String, String> wanted = originalValues();
    // When nothing is wanted, as with no reading or an unreadable one, the row shows off.
    if (wanted.isEmpty()) {
      return ORIGINAL_OFF;
    }

    for (java.util.Map.Entry<String, String> one : wanted.entrySet()) {
      String held = edits.value(one.getKey());
      // A value missing from edits counts as not in place.
      if (held != null && sameLines(held, one.getValue())) {
        continue;
      }
      return ORIGINAL_OFF;
    }
    return ORIGINAL_ON;
  }

  /**
   * What a rung would write: the original's values, or the faithful switch turned off when they are in place.
   */
  java.util.Map<String, String> originalRung(String rung) {
    if (ORIGINAL_ON.equals(rung)) {
      return originalValues();
    }

    java.util.Map<String, String> out = new LinkedHashMap<>();
    // The off rung only takes back what the on rung did. It turns the faithful switch off when the
    // original values are all in place, and writes nothing otherwise.
    if (ORIGINAL_ON.equals(originalChosen())) {
      out.put(FAITHFUL, "false");
    }
    return keepKnown(out);
  }

  /** What the rung moves, named as they are for every other rung. */
  public List<String> originalChanges(String rung) {
    if (ORIGINAL_ON.equals(rung)) {
      return originalDetail();
    }

    List<String> out = new ArrayList<>();
    String named = words.words(originalWords(ORIGINAL_OFF));

    // Diffs against what originalRung writes for off: the faithful switch alone, or nothing.
    List<PresetDiff.Change> changes = PresetDiff.diff(edits.values(), originalRung(rung), new ArrayList<>(byId.keySet()));
    if (changes.isEmpty()) {
      out.add(words.words("pelnolor.config.own.preset.none", named));
      return out;
    }

    out.add(changes.size() == 1 ? words.words("pelnolor.config.own.preset.changes.one", named)
        : words.words("pelnolor.config.own.preset.changes.many", named, changes.size()));
    for (PresetDiff.Change change : changes) {
      Setting setting = byId.get(change.id);
      out.add(words.words("pelnolor.config.own.preset.line", setting == null ? change.id : named(setting), said(change.from), said(change.to)));
    }
    return out;
  }

  /**
   * The first detail line when the original file could not be read; null otherwise.
   */
  public String originalSummary() {
    if (!originalFound()) {
      return null;
    }
    // A readable file gives no summary. An unreadable one gives its broken line, which is the only
    // line originalDetail returns then.
    return original.readable() ? null : originalDetail().get(0);
  }

  /** Carries the rung out as one undo step. */
  public void chooseOriginal(String rung) {
    java.util.Map<String, String> wanted = originalRung(rung);
    // A rung that would write nothing leaves the edits untouched rather than grouping an empty
    // map.
    if (!wanted.isEmpty()) {
      edits.group(wanted);
    }
  }

  /** Every setting the original carries, as it would be held if the reader chose it. */
  java.util.Map<String, String> originalValues() {
    java.util.Map<String, String> out = new LinkedHashMap<>();
    if (!originalFound() || !original.readable()) {
      // A reading that did not happen leaves nothing to change.
      return out;
    }

    // The faithful switch is one of the wanted values, so originalChosen reads off while the
    // switch is off, even when every figure already matches. It is written in the same group as
    // the figures.
    out.put(FAITHFUL, "true");
    for (java.util.Map.Entry<String, Object> one : original.values().entrySet()) {
      String id = one.getKey();
      String held = edits.value(id);
      String wanted = screenText(one.getValue());
      // A value already held in another form is kept as it is.
      out.put(id, held != null && sameLines(held, wanted) ? held : wanted);
    }
    return keepKnown(out);
  }

  /** Written the way the screen writes the same numbers, so what the reader chooses is what lands. */
  private static String screenText(Object value) {
    // Arrays become one line per figure, each written by NumberWords.number. A Double goes the
    // same way. Anything else, a Boolean for one, goes through String.valueOf.
    if (value instanceof double[]) {
      double[] figures = (double[]) value;
      String[] lines = new String[figures.length];
      for (int i = 0; i < figures.length; i++) {
        lines[i] = NumberWords.number(figures[i]);
      }
      return join(lines);
    }
    if (value instanceof String[]) {
      return join((String[]) value);
    }
    if (value instanceof Double) {
      return NumberWords.number((Double) value);
    }
    return String.valueOf(value);
  }

  private static boolean sameLines(String one, String other) {
    List<String> a = lines(one);
    List<String> b = lines(other);
    if (a.size() != b.size()) {
      return false;
    }
    for (int i = 0; i < a.size(); i++) {
      if (!PresetDiff.same(a.get(i), b.get(i))) {
        return false;
      }
    }
    return true;
  }

  /** What the row reads beneath itself: the changes it would make, and why the file cannot be used when it cannot. */
  public List<String> originalDetail() {
    List<String> out = new ArrayList<>();
    if (!originalFound()) {
      return out;
    }

    if (!original.readable()) {
      OriginalSettings.Problem broken = original.refusal();
      out.add(words.words(ORIGINAL_BROKEN, broken.line, broken.column, broken.why));
      return out;
    }

    String named = words.words(ORIGINAL_ROW);
    List<PresetDiff.Change> changes = PresetDiff.diff(edits.values(), originalValues(), new ArrayList<>(byId.keySet()));

    // The same figure written two ways is not a change.
    List<PresetDiff.Change> real = new ArrayList<>();
    for (PresetDiff.Change change : changes) {
      // A null side counts as empty, so null against "" is not reported as a change.
      if (!sameLines(change.from == null ? "" : change.from, change.to == null ? "" : change.to)) {
        real.add(change);
      }
    }

    if (real.isEmpty()) {
      out.add(words.words("pelnolor.config.own.preset.none", named));
    } else {
      out.add(real.size() == 1 ? words.words("pelnolor.config.own.preset.changes.one", named)
          : words.words("pelnolor.config.own.preset.changes.many", named, real.size()));
      for (PresetDiff.Change change : real) {
        Setting setting = byId.get(change.id);
        out.add(words.words("pelnolor.config.own.preset.line", setting == null ? change.id : named(setting),
            originalSaid(change.from), originalSaid(change.to)));
      }
    }

    // The unmatched heading appears only when there is something under it. Absent keys follow
    // without a heading of their own.
    if (!original.unmatched().isEmpty()) {
      out.add(words.words(ORIGINAL_UNMATCHED));
      for (OriginalSettings.Problem unmatched : original.unmatched()) {
        out.add(unmatchedLine(unmatched));
      }
    }

    for (OriginalSettings.Problem absent : original.absent()) {
      out.add(unmatchedLine(absent));
    }
    return out;
  }

  /** The line for one problem the reading found. */
  private String unmatchedLine(OriginalSettings.Problem problem) {
    switch (problem.what) {
      case NOTHING_READS_IT:
        return words.words(ORIGINAL_UNREAD, problem.key);
      case NO_SUCH_PLANT:
        return words.words(ORIGINAL_PLANT, problem.key);
      case NOT_IN_FILE:
        // A key missing from the file is said with the value applied in its place.
        for (OriginalSettings.Key key : OriginalSettings.KEYS) {
          if (!key.original.equals(problem.key)) {
            continue;
          }
          // Plant lists are named without a value.
          if (key.kind == OriginalSettings.Kind.PLANTS) {
            return words.words(ORIGINAL_ABSENT_LIST, problem.key);
          }
          // A switch is said on and off: shown as its one number it would read as a
          // figure with a meaning.
          if (key.kind == OriginalSettings.Kind.SWITCH) {
            // A switch's applied figure reads as on for anything but 0.0.
            return words.words(ORIGINAL_ABSENT, problem.key, said(String.valueOf(problem.applied != 0.0)));
          }
        }
        // Reached when the key is not among KEYS, or is neither a plant list nor a switch.
        return words.words(ORIGINAL_ABSENT, problem.key, NumberWords.number(problem.applied));
      case OUT_OF_RANGE:
        return words.words(ORIGINAL_RANGE, problem.key, NumberWords.number(problem.given), NumberWords.number(problem.applied));
      default:
        return words.words(ORIGINAL_BROKEN, problem.line, problem.column, problem.why);
    }
  }

  private String originalSaid(String value) {
    if (value == null || value.trim().isEmpty()) {
      return words.words(FAITHFUL_NOTHING);
    }
    List<String> out = new ArrayList<>();
    for (String line : lines(value)) {
      String trimmed = line.trim();
      // Only plain decimals such as "2", "-4" or "2.50" are reformatted through NumberWords.
      // "1e3", ".5" and words go through said, so "true" reads as on.
      out.add(trimmed.matches("-?[0-9]+(\\.[0-9]+)?") ? NumberWords.number(Double.parseDouble(trimmed)) : said(trimmed));
    }
    StringBuilder joined = new StringBuilder();
    for (String one : out) {
      if (joined.length() > 0) {
        joined.append(", ");
      }
      joined.append(one);
    }
    return joined.toString();
  }

  /**
   * Whether a comment says anything its summary does not, comparing letters and digits only.
   */
  static boolean saysMore(String comment, String summary) {
    String whole = plainWords(comment);
    // Only a-z and 0-9 survive the comparison, so "Foo, bar." and "foo bar" count as the same
    // words. An empty comment never says more, and neither does one the summary holds whole.
    return !whole.isEmpty() && !plainWords(summary).contains(whole);
  }

  private static String plainWords(String text) {
    return text == null ? "" : text.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9]", "");
  }

  // ─── Hover ─────────────────────────────────────────────────────────────────────────────────

  public java.util.List<Line> hover(Setting setting, boolean whole) {
    java.util.List<Line> out = new ArrayList<>();
    out.add(new Line(title(setting), 0xFFF0C460));

    String comment = ConfigWords.withoutRange(setting.property.getComment());
    // Lists show no range line.
    String range = setting.property.isList() ? "" : NumberWords.rangeLine(false, setting.property.getType().name(),
        ConfigLayout.minOf(setting.property), ConfigLayout.maxOf(setting.property), setting.property.getDefault());

    // The whole view shows only the title, the comment and the range.
    if (whole) {
      if (!comment.isEmpty()) {
        out.add(new Line(comment, 0xFFDED5C1));
      }
      if (!range.isEmpty()) {
        out.add(new Line(range, 0xFF9A8F7A));
      }
      return out;
    }

    String summary = summary(setting);
    if (!summary.isEmpty()) {
      out.add(new Line(summary, 0xFFDED5C1));
    }

    out.addAll(qualitySets(setting));

    if (!range.isEmpty()) {
      out.add(new Line(range, 0xFF9A8F7A));
    }

    if (setting.takes == Takes.RESTART) {
      out.add(new Line(words.words("pelnolor.config.own.restartMark"), 0xFFF0C460));
    }
    if (setting.takes == Takes.RELOAD) {
      out.add(new Line(words.words("pelnolor.config.own.reloadMark"), 0xFFF0C460));
    }
    // A world-restart setting shows the restart mark only while a world is open.
    if (setting.takes == Takes.WORLD && world) {
      out.add(new Line(words.words("pelnolor.config.own.restartMark"), 0xFFF0C460));
    }

    String locked = locked(setting);
    if (locked != null) {
      out.add(new Line(words.words("pelnolor.config.own.locked", locked), 0xFF9A8F7A));
      out.add(new Line(words.words("pelnolor.config.own.locked.note"), 0xFF9A8F7A));
    }
    String suggested = suggested(setting);
    if (suggested != null) {
      out.add(new Line(words.words("pelnolor.config.own.suggested", suggested), 0xFF9A8F7A));
      out.add(new Line(words.words("pelnolor.config.own.suggested.note"), 0xFF9A8F7A));
    }

    Greying.Rule rule = greyedBy(setting);
    if (rule != null) {
      Setting by = byId.get(rule.switchSetting());
      out.add(new Line(words.words("pelnolor.config.own.greyed", by == null ? rule.switchKey : title(by)), 0xFF9A8F7A));
    }

    // A switch that keeps part of its settings working says so under its current value.
    Greying.Rule partial = Greying.governing(setting.category, setting.key);
    // A switch with no value is read as off.
    if (partial != null && Greying.explained(partial, Boolean.parseBoolean(edits.value(partial.switchSetting())))) {
      out.add(new Line(words.words("pelnolor.config.own.greyed.partial"), 0xFF9A8F7A));
    }

    NumberWords.Refusal refusal = refused.get(setting.id);
    if (refusal != null) {
      out.add(new Line(refusalWords(refusal), 0xFFFF5555));
    }

    if (setting.editor == ConfigLayout.Editor.CHOOSER) {
      out.add(new Line(words.words("pelnolor.config.own.cycle.tip"), 0xFF9A8F7A));
    }

    // Without another screen to switch to, the settings-screen switch says it does nothing.
    if (!otherScreen && "client".equals(setting.category) && "settingsScreen".equals(setting.key)) {
      out.add(new Line(words.words("pelnolor.config.own.toggle.none"), 0xFF9A8F7A));
    }

    // Points to the whole comment when it says more than the summary.
    if (saysMore(comment, summary)) {
      out.add(new Line(words.words("pelnolor.config.own.hover.more"), 0xFF9A8F7A, true));
    }
    return out;
  }

  /** The settings a quality step moves, as their names and the words they land at. */
  java.util.List<Line> qualitySets(Setting setting) {
    java.util.List<Line> out = new ArrayList<>();
    if (!"presets".equals(setting.category) || !"quality".equals(setting.key)) {
      return out;
    }

    for (Map.Entry<String, String> one : presetValues("quality", edits.value(setting.id)).entrySet()) {
      Setting set = byId.get(one.getKey());
      out.add(new Line((set == null ? one.getKey() : named(set)) + ": " + said(one.getValue()), 0xFFDED5C1));
    }
    return out;
  }

  /** Breaks lines to the hover width, leaving room for the shift icon on the first part of a line that carries it. */
  public static java.util.List<Line> wrap(Canvas canvas, java.util.List<Line> lines, int screenW) {
    int width = HoverText.width(screenW);
    java.util.List<Line> out = new ArrayList<>();
    for (Line line : lines) {
      // The icon's room comes off every part of a line that carries it. With a hover width of 200,
      // each part wraps at 182, but only the first part shows the icon.
      int room = width - (line.shiftIcon ? SHIFT_ICON_ROOM : 0);
      boolean first = true;
      for (String cut : HoverText.wrap(canvas, java.util.Collections.singletonList(line.text), room)) {
        out.add(new Line(cut, line.color, first && line.shiftIcon));
        first = false;
      }
    }
    return out;
  }

  /** The text alone, for reading in a test. */
  public static java.util.List<String> texts(java.util.List<Line> lines) {
    java.util.List<String> out = new ArrayList<>();
    for (Line line : lines) {
      // The icon is written as four spaces, so a test can see which line carries it.
      out.add(line.shiftIcon ? "    " + line.text : line.text);
    }
    return out;
  }

  /** A tab's hover: its name, what is refused or changed in it, and its category's comment. */
  public java.util.List<Line> tabHover(String label, String category, java.util.Collection<String> ids) {
    java.util.List<Line> out = new ArrayList<>();
    out.add(new Line(label, 0xFFF0C460));

    int refusedHere = 0;
    for (String id : ids) {
      if (refused.containsKey(id)) {
        refusedHere++;
      }
    }
    int changedHere = edits.changedIn(ids);

    if (refusedHere > 0) {
      out.add(new Line(refusedHere == 1 ? words.words("pelnolor.config.own.tab.refused.one")
                                        : words.words("pelnolor.config.own.tab.refused.many", refusedHere), 0xFFFF5555));
    }
    if (changedHere > 0) {
      out.add(new Line(changedHere == 1 ? words.words("pelnolor.config.own.tab.changed.one")
                                        : words.words("pelnolor.config.own.tab.changed.many", changedHere), 0xFFF0C460));
    }

    // The category's own comment last, when it has one.
    String comment = config != null && config.hasCategory(category) ? config.getCategory(category).getComment() : null;
    if (comment != null && !comment.trim().isEmpty()) {
      out.add(new Line(comment.trim(), 0xFFDED5C1));
    }
    return out;
  }

  public java.util.List<Line> keysHover() {
    java.util.List<Line> out = new ArrayList<>();
    out.add(new Line(words.words("pelnolor.config.own.help.title"), 0xFFF0C460));

    String[] keys = {
      "pelnolor.config.own.help.1",
      "pelnolor.config.own.help.2",
      "pelnolor.config.own.help.3",
      "pelnolor.config.own.help.4",
      "pelnolor.config.own.help.5",
      "pelnolor.config.own.help.6",
      "pelnolor.config.own.help.7",
      "pelnolor.config.own.help.8",
      "pelnolor.config.own.help.9"
    };
    for (String key : keys) {
      out.add(new Line(words.words(key), 0xFFDED5C1));
    }
    return out;
  }

  // ─── The buttons in the corner ─────────────────────────────────────────────────────────────

  /**
   * The header buttons: the toggle when there is another screen to switch to, and the world buttons while a world is open, backups only in the player's own.
   */
  public java.util.List<String> header() {
    java.util.List<String> out = new ArrayList<>();
    // Buttons come in this order: toggle, wear table, push, backups.
    if (otherScreen) {
      out.add(HEADER_TOGGLE);
    }
    if (world) {
      out.add(HEADER_WEARTABLE);
      out.add(HEADER_PUSH);
      if (ownWorld) {
        out.add(HEADER_BACKUPS);
      }
    }
    return out;
  }

  /**
   * The hover lines for a header button: its name and what it does.
   */
  public java.util.List<Line> headerHover(String action, String otherName) {
    java.util.List<Line> out = new ArrayList<>();

    if (HEADER_TOGGLE.equals(action)) {
      out.add(new Line(otherName, 0xFFF0C460));
      out.add(new Line(words.words("pelnolor.config.own.toggle.tip", otherName), 0xFFDED5C1));
    } else if (HEADER_WEARTABLE.equals(action)) {
      out.add(new Line(words.words("pelnolor.config.own.header.weartable"), 0xFFF0C460));
      out.add(new Line(words.words("pelnolor.config.own.header.weartable.tip"), 0xFFDED5C1));
    } else if (HEADER_PUSH.equals(action)) {
      out.add(new Line(words.words("pelnolor.config.own.header.push"), 0xFFF0C460));
      out.add(new Line(words.words("pelnolor.config.own.header.push.tip"), 0xFFDED5C1));
    } else if (HEADER_BACKUPS.equals(action)) {
      out.add(new Line(words.words("pelnolor.config.own.header.backups"), 0xFFF0C460));
      out.add(new Line(words.words("pelnolor.config.own.header.backups.tip"), 0xFFDED5C1));
    }
    return out;
  }

  // ─── Saving ────────────────────────────────────────────────────────────────────────────────

  public static final class Saved {
    /**
     * What save did: how many settings it wrote, and whether any of them takes effect on a restart
     * or a reload.
     */
    public final int written;
    public final boolean restart;
    public final boolean reload;

    Saved(int written, boolean restart, boolean reload) {
      this.written = written;
      this.restart = restart;
      this.reload = reload;
    }
  }

  /** Writes every changed setting: through the client's held settings where they take it, else into the config. */
  public Saved save() {
    // Nothing is written while a value is refused.
    if (!refused.isEmpty()) {
      // One refusal writes nothing, not even the good changes.
      return new Saved(0, false, false);
    }

    // A changed preset's figures that sit at its rung's values are not written on their own.
    List<String> skip = new ArrayList<>();
    for (Setting setting : settings) {
      // Only choosers whose own value changed count here. A figure moved off its rung's value is
      // still written.
      if (!"presets".equals(setting.category) || setting.editor != ConfigLayout.Editor.CHOOSER || !edits.changed(setting.id)) {
        continue;
      }
      for (Map.Entry<String, String> figure : presetValues(setting.key, edits.value(setting.id)).entrySet()) {
        if (Edits.same(edits.value(figure.getKey()), figure.getValue())) {
          skip.add(figure.getKey());
        }
      }
    }

    int written = 0;
    boolean restart = false;
    boolean reload = false;

    for (String id : edits.changedIds()) {
      Setting setting = byId.get(id);
      if (setting == null || skip.contains(id)) {
        continue;
      }

      // When the client's held settings take the value, the config is left alone for that id. Both
      // paths count toward written and set the restart and reload flags alike.
      if (ClientSettingsHeld.choose(setting.category, setting.key, edits.value(id))) {
        written++;
        restart |= setting.takes == Takes.RESTART;
        reload |= setting.takes == Takes.RELOAD;
        continue;
      }

      write(setting.property, edits.value(id));
      written++;
      restart |= setting.takes == Takes.RESTART;
      reload |= setting.takes == Takes.RELOAD;
    }

    return new Saved(written, restart, reload);
  }

  static void write(ConfigFile.Setting setting, String value) {
    if (setting.isList()) {
      // An empty value writes an empty list.
      List<String> lines = lines(value);
      setting.set(lines.toArray(new String[lines.size()]));
      return;
    }

    switch (setting.getType()) {
      case BOOLEAN:
        setting.set(Boolean.parseBoolean(value));
        break;
      case INTEGER:
        // The cast drops any fraction toward zero, so a number of 2.9 is written as 2.
        setting.set((int) ConfigWords.number(value, 0D));
        break;
      case DOUBLE:
        setting.set(ConfigWords.number(value, 0D));
        break;
      default:
        setting.set(value);
        break;
    }
  }

}
