/*
 * Edits the mod's configuration file through a SettingsModel, presenting tabs, optional page
 * icons, a search row, a scrolling panel of setting rows and a footer of actions. The constructor
 * builds the model and picks the starting tab and page, init() and relayout() compute geometry and
 * rebuild the row views, and extractRenderState repaints everything each frame from that state.
 * Keys, clicks and wheel turns go first to an open dropdown, then to focused inline list rows,
 * then to whatever the focus string names. Every model change is followed by edited(), which
 * resyncs the cached widgets and lays the rows out again. Static fields carry the last tab, pages,
 * scroll offsets, open lists and fold states from one instance to the next, and the with...
 * methods preset state before init runs.
 */
package com.pelnolor.client.gui;

import com.pelnolor.client.settings.Canvas;
import com.pelnolor.client.settings.ColorMath;
import com.pelnolor.client.settings.FocusRing;
import com.pelnolor.client.settings.HoverText;
import com.pelnolor.client.settings.IconTabs;
import com.pelnolor.client.settings.ListEdits;
import com.pelnolor.client.settings.NumberWords;
import com.pelnolor.client.settings.SettingsGeometry;
import com.pelnolor.client.settings.SettingsKeys;
import com.pelnolor.client.settings.Slider;
import com.pelnolor.client.settings.TabStrip;
import com.pelnolor.client.settings.Takes;
import com.pelnolor.config.ConfigFile;
import com.pelnolor.config.OriginalFile;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.network.TrmtNetwork;
import com.pelnolor.server.WearBackups;
import com.pelnolor.surface.SurfaceFamily;
import com.pelnolor.surface.SurfaceRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public class WornPathScreen extends Screen {

    static final int LIST_TOP = 50;
    static final int FOOTER = 34;
    static final int CONTROL_WIDTH = 150;
    static final int RESET_WIDTH = 46;
    static final int ROW_WIDTH = 440;
    static final int ROW_HEIGHT = 24;
    static final int REFUSED = 0xff5555;
    static final int TYPED = 0xe0e0e0;
    /**
     * Passed as the key by charTyped, where only the character matters; boxKey uses it to send a
     * CharacterEvent instead of a KeyEvent.
     */
    static final int NO_KEY = -1;

    /**
     * Hovering the control part of a row must last this long before its hover text appears, while
     * hovering a title shows the text at once.
     */
    private static final long CONTROL_HOVER_MILLIS = 500;
    /**
     * Each wheel notch moves the panel by WHEEL_ROWS * 30 pixels, so 90 pixels.
     */
    private static final int WHEEL_ROWS = 3;

    /**
     * Static, so it survives closing the screen; the constructor reopens it only if the model
     * still lists it, and openTab and removed() update it.
     */
    private static String lastTab;
    /**
     * Tab id to the page last shown in that tab; pageOf reads it and openPage writes it.
     */
    private static final Map<String, String> LAST_PAGE = new HashMap<>();
    /**
     * Scroll offsets keyed by page id, or by "?" while a search or the changed-only filter is
     * active (see scrollKey), so search results never overwrite a page's offset.
     */
    private static final Map<String, Integer> SCROLLS = new HashMap<>();
    /**
     * Setting ids of list settings currently unfolded inline; static, so a list stays open when
     * the screen is reopened, and forPhotograph clears it.
     */
    private static final Set<String> OPEN_LISTS = new HashSet<>();

    /**
     * advancedOpen is shared with later instances, while advancedShown and advancedEnd only steer
     * the first scroll position that init sets.
     */
    private static boolean advancedOpen;
    private boolean advancedShown;
    private boolean advancedEnd;
    private static boolean faithfulOpen;

    private final Screen parent;
    /**
     * Holds values, edits, refusals and row lists; every widget here reads from it and writes back
     * through it.
     */
    final SettingsModel model;

    /**
     * Rebuilt in init for the current window size; relayout needs it, so it must exist before
     * relayout runs.
     */
    private SettingsCanvas canvas;
    /**
     * Screen rectangles for the current size, tab, search state and banner; replaced by each
     * relayout.
     */
    private SettingsGeometry.Frame frame;
    private TabStrip strip;
    private final IconTabs icons = new IconTabs();

    /**
     * Null when the model has no tabs; page is then null too.
     */
    private String tab;
    private String page;
    /**
     * Recreated on every relayout; searchText mirrors its text and stands in for it before the
     * first box exists.
     */
    private EditBox search;
    private String searchText = "";
    /**
     * When set, searching() is true even with empty search text, and model.results gets the flag
     * to list only changed settings.
     */
    private boolean changedOnly;

    /**
     * One view per model row, with top measured from the top of the scrolled content; screen y is
     * frame.rows.y0 + top - scroll.
     */
    private final List<View> views = new ArrayList<>();
    private int scroll;
    private int contentHeight;

    /**
     * Focus ids are "search", "help", "changedOnly", "subtabs", "adv", "faithful", ORIGINAL_ID,
     * the footer names, "header:" plus an action, or "f:", "c:", "u:" and "r:" plus a setting id
     * for the fold icon, control, undo and reset of a row.
     */
    private String focus = "search";
    /**
     * Widget caches keyed by setting id; init clears them all so they are rebuilt at the new size.
     */
    private final Map<String, EditBox> fields = new HashMap<>();
    /**
     * Text whose model.type call returned non-null; edited() leaves those boxes alone and field()
     * starts from it, so the text as typed stays visible.
     */
    private final Map<String, String> typed = new HashMap<>();
    private final Map<String, Slider> sliders = new HashMap<>();
    private final Map<String, ChooserButton> choosers = new HashMap<>();
    private final Map<String, ListRows> inline = new HashMap<>();
    /**
     * Built lazily by heightOf for the REMEMBERED row and dropped by init.
     */
    private RememberedRows remembered;
    /**
     * The slider under a mouse drag and its setting id; edited() skips this slider so the model
     * cannot pull it away from the pointer.
     */
    private Slider dragging;
    private String draggingId;
    /**
     * True while the scrollbar thumb is being dragged; mouseDragged then maps the pointer to a
     * scroll offset.
     */
    private boolean draggingThumb;
    /**
     * First line of paged hover text; shift with the wheel moves it and it returns to 0 whenever
     * the hovered target changes.
     */
    private int hoverLine;

    /**
     * Current hover target and when it began; drawHover uses them for the control hover delay.
     */
    private Object hoverWhat;
    private long hoverSince;

    /**
     * The fields from here on are set by the with... methods: hoverShown pins hover text to a
     * setting, and shiftShown acts as if shift were held.
     */
    private String hoverShown;
    private boolean shiftShown;
    private boolean toggleHoverShown;
    /**
     * When set, drawing treats the pointer as sitting at the centre of this page's icon.
     */
    private String pointerOnPage;
    private String sliderHeld;
    /**
     * When set, init clears it and calls leave() once.
     */
    private boolean askToLeave;
    /**
     * dropdownShown makes chooser() open that setting's dropdown with dropdownHighlight chosen;
     * shownSetting makes init centre that row.
     */
    private String dropdownShown;
    private String shownSetting;
    private String dropdownHighlight;

    /**
     * Height in pixels reserved above the first row for the wear-pattern band whenever
     * bandPattern() is non-null.
     */
    private static final int BAND = 20;
    /**
     * Serves both as the key of the original chooser in choosers and as its focus id.
     */
    private static final String ORIGINAL_ID = "original";

    /**
     * The model reads words through I18n and checks keys through Language. The tab starts as
     * lastTab if the model still lists it, else the first tab, else null, and the page follows
     * from pageOf.
     */
    public WornPathScreen(Screen parent) {
        super(Component.literal("TRMT: Reimagined"));
        this.parent = parent;
        ConfigFile config = TrmtConfig.raw();
        this.model = new SettingsModel(config, new SettingsModel.Words() {
            @Override
            public String words(String key, Object... args) { return I18n.get(key, args); }

            @Override
            public boolean has(String key) { return Language.getInstance().has(key); }
        });
        model.otherScreen(ConfigScreens.otherExists());
        model.original(OriginalFile.look(TrmtConfig.folder()));
        List<String> tabs = model.tabs();
        tab = lastTab != null && tabs.contains(lastTab) ? lastTab : tabs.isEmpty() ? null : tabs.get(0);
        page = pageOf(tab);
    }

    /**
     * Gives the page remembered for the tab if it still exists, else the first page, else the tab
     * id itself, so a tab without pages acts as its own single page.
     */
    private String pageOf(String tabId) {
        if (tabId == null) return null;
        List<String> pages = model.pages(tabId);
        String kept = LAST_PAGE.get(tabId);
        return kept != null && pages.contains(kept) ? kept : pages.isEmpty() ? tabId : pages.get(0);
    }

    /**
     * Clears the static open lists, scrolls and fold states so the result does not depend on
     * earlier sessions, and returns null when the heading matches no tab or page. With no hover
     * target, it centres the heading's wearPattern setting when one exists.
     */
    public static WornPathScreen forPhotograph(Screen parent, String heading, String hoverOf) {
        OPEN_LISTS.clear();
        SCROLLS.clear();
        advancedOpen = false;
        faithfulOpen = false;
        WornPathScreen screen = new WornPathScreen(parent);
        if (!screen.open(heading)) return null;
        screen.hoverShown = hoverOf;
        if (hoverOf == null && screen.model.setting(heading + ".wearPattern") != null) {
            screen.shownSetting = heading + ".wearPattern";
        }
        return screen;
    }

    /**
     * Picks the first tab that equals the heading or lists it as a page; a page heading becomes
     * the page, otherwise the tab's remembered or first page. Returns false and changes nothing
     * when no tab matches.
     */
    private boolean open(String heading) {
        for (String each : model.tabs()) {
            if (each.equals(heading) || model.pages(each).contains(heading)) {
                tab = each;
                page = model.pages(each).contains(heading) ? heading : pageOf(each);
                return true;
            }
        }
        return false;
    }

    /**
     * Same as the four-argument form with no replacement lines.
     */
    public static WornPathListScreen listForPhotograph(Screen parent, String heading, String name) {
        return listForPhotograph(parent, heading, name, null);
    }

    /**
     * Returns null when the config is missing, lacks the category or key, the key is not a list,
     * or the model has no setting for it. Given lines are stored as an edit before the list screen
     * opens, so it shows them instead of the file's lines.
     */
    public static WornPathListScreen listForPhotograph(Screen parent, String heading,
                                                       String name, String[] shownLines) {
        WornPathScreen screen = new WornPathScreen(parent);
        ConfigFile config = TrmtConfig.raw();
        if (config == null || !config.hasCategory(heading)) return null;
        ConfigFile.Setting setting = config.getCategory(heading).get(name);
        if (setting == null || !setting.isList()) return null;
        if (shownLines != null) screen.editLines(setting, shownLines);
        SettingsModel.Setting shown = screen.model.setting(heading + "." + name);
        return shown == null ? null : new WornPathListScreen(screen, shown);
    }

    /**
     * Stores the value in typed only when model.type returns non-null, so the field later shows
     * exactly this text; otherwise any kept text is dropped.
     */
    public WornPathScreen withEdit(String category, String key, String value) {
        SettingsModel.Setting setting = model.setting(category + "." + key);
        if (setting != null) {
            if (model.type(setting, value) != null) {
                typed.put(setting.id, value);
            } else {
                typed.remove(setting.id);
            }
        }
        return showing(category, key);
    }

    /**
     * Records the setting init should centre, then returns this for chaining.
     */
    private WornPathScreen showing(String category, String key) {
        shownSetting = category + "." + key;
        return this;
    }

    public WornPathScreen withSearch(String query) {
        searchText = query == null ? "" : query;
        return this;
    }

    /**
     * With this focus, field() creates the box focused and underLine shows the range line for a
     * number setting.
     */
    public WornPathScreen withFocus(String category, String key) {
        focus = "c:" + category + "." + key;
        return showing(category, key);
    }

    /**
     * Applies the value like withEdit and marks the slider to be created in its held state.
     */
    public WornPathScreen withSliderHeld(String category, String key, String value) {
        withEdit(category, key, value);
        sliderHeld = category + "." + key;
        return showing(category, key);
    }

    public WornPathScreen askingToLeave() {
        askToLeave = true;
        return this;
    }

    public WornPathScreen withHoverOnToggle() {
        toggleHoverShown = true;
        return this;
    }

    /**
     * Returns null when the page is not in the current tab.
     */
    public WornPathScreen withPointerOnPage(String page) {
        if (!model.pages(tab).contains(page)) return null;
        pointerOnPage = page;
        return this;
    }

    /**
     * Adds the list to OPEN_LISTS and opens its category; heightOf unfolds it only if it is
     * foldable or already drawn inline.
     */
    public WornPathScreen withInlineOpen(String category, String key) {
        OPEN_LISTS.add(category + "." + key);
        open(category);
        return showing(category, key);
    }

    public WornPathScreen withLocked(Map<String, String> values) {
        model.locked(values);
        return this;
    }

    /**
     * Turns the filter on and asks the edit store to take its current state as its opening state.
     */
    public WornPathScreen withChangedOnly() {
        changedOnly = true;
        model.edits().restAtOpening();
        return this;
    }

    /**
     * chooser() consumes dropdownShown the first time it builds this chooser, so the dropdown
     * opens once.
     */
    public WornPathScreen withDropdownOpen(String category, String key, String value) {
        open(category);
        dropdownShown = category + "." + key;
        dropdownHighlight = value;
        return showing(category, key);
    }

    public WornPathScreen withAdvancedOpen() {
        advancedOpen = true;
        advancedShown = true;
        return this;
    }

    /**
     * Opens the advanced fold and makes init scroll to the bottom of the remembered rows.
     */
    public WornPathScreen withAdvancedEnd() {
        advancedOpen = true;
        advancedEnd = true;
        return this;
    }

    public WornPathScreen withFaithfulOpen() {
        faithfulOpen = true;
        return this;
    }

    public WornPathScreen withShiftHeld() {
        shiftShown = true;
        return this;
    }

    /**
     * Settings with a number kind pass the text through NumberWords.shown first; the edit goes
     * straight to the model without a type check.
     */
    public WornPathScreen withFileText(String category, String key, String text) {
        SettingsModel.Setting setting = model.setting(category + "." + key);
        if (setting != null) {
            model.edits().set(setting.id,
                    setting.kind != '\0' ? NumberWords.shown(text, setting.kind) : text);
        }
        return showing(category, key);
    }

    /**
     * Finds the model setting that wraps this exact file setting, comparing references, and stores
     * the joined lines as its edit; nothing happens when none matches.
     */
    void editLines(ConfigFile.Setting setting, String[] lines) {
        for (SettingsModel.Setting each : model.settings()) {
            if (each.property == setting) {
                model.edits().set(each.id, SettingsModel.join(lines));
                return;
            }
        }
    }

    /**
     * Returns the current value, edits included, split into lines; when no model setting wraps
     * this file setting, the file's own list is returned.
     */
    String[] linesOf(ConfigFile.Setting setting) {
        for (SettingsModel.Setting each : model.settings()) {
            if (each.property == setting) {
                List<String> lines = SettingsModel.lines(model.value(each));
                return lines.toArray(new String[lines.size()]);
            }
        }
        return setting.getStringList();
    }

    /**
     * Runs on opening and after each resize. The canvas must exist before relayout, and the caches
     * are cleared first so heightOf rebuilds inline lists at the new size. Scroll is set after
     * relayout because clampScroll needs contentHeight: the saved offset first, then the shown
     * setting, then the advanced fold, and the end of the remembered rows last.
     */
    @Override
    protected void init() {
        clearWidgets();
        canvas = new SettingsCanvas(minecraft, width, height);
        // Tells the model whether a world is loaded and whether it is a single-player world with
        // the backup service running.
        model.world(minecraft != null && minecraft.level != null);
        model.ownWorld(minecraft != null && minecraft.level != null
                && minecraft.hasSingleplayerServer() && WearBackups.get().running());

        List<String> labels = new ArrayList<>();
        for (String each : model.tabs()) labels.add(model.tabLabel(each));
        strip = new TabStrip(labels);

        fields.clear();
        sliders.clear();
        choosers.clear();
        inline.clear();
        remembered = null;
        relayout();

        int at = model.tabs().indexOf(tab);
        if (at >= 0) strip.show(at);
        Integer kept = SCROLLS.get(scrollKey());
        scroll = kept == null ? 0 : kept;
        if (hoverShown != null || shownSetting != null) {
            View shown = viewOf(hoverShown != null ? hoverShown : shownSetting);
            // Centres the row: with the row at top 300 and a panel 200 pixels tall, scroll becomes
            // 300 - 100 = 200.
            if (shown != null) scroll = shown.top - frame.rows.height() / 2;
        }
        if (advancedShown) {
            View fold = viewOfType(SettingsModel.RowType.ADVANCED);
            if (fold != null) scroll = fold.top;
        }
        clampScroll();
        if (advancedEnd) {
            View rows = viewOfType(SettingsModel.RowType.REMEMBERED);
            // Aligns the bottom of the remembered rows with the bottom of the panel, for example
            // 600 + 120 - 200 = 520.
            if (rows != null) scroll = rows.top + rows.height - frame.rows.height();
            clampScroll();
        }
        if (askToLeave) {
            // Cleared before leave() so that coming back from the confirm screen, which runs init
            // again, does not ask a second time.
            askToLeave = false;
            leave();
        }
    }

    /**
     * The surfaces tab gets geometry with page icons unless a search is active; whether a banner
     * is shown also changes the geometry. The search box is rebuilt keeping its text and focus,
     * narrowed by countWidth to leave room for the result count, and the rows are laid out last.
     */
    private void relayout() {
        boolean surfaces = "surfaces".equals(tab) && !searching();
        frame = SettingsGeometry.of(width, height, surfaces, model.banner() != null);
        strip.layout(canvas, frame.tabs);
        if (frame.subTabs != null) {
            icons.layout(model.pages(tab).size(), frame.subTabs);
        }
        // Reads text and focus from the old box before replacing it.
        String held = search == null ? searchText : search.getValue();
        boolean searchFocused = search != null && search.isFocused();
        search = new EditBox(font, frame.search.x0 + 18, frame.search.y0 + (frame.search.height() - 8) / 2,
                frame.search.width() - 22 - countWidth(), 10, Component.literal(""));
        search.setBordered(false);
        search.setMaxLength(100);
        search.setValue(held);
        search.setTextColor(0xfffcf8f0);
        search.setFocused(searchFocused || "search".equals(focus));
        searchText = held;
        layoutRows();
    }

    /**
     * Reserves 70 pixels at the right of the search row for the result count while searching.
     */
    private int countWidth() {
        return searching() ? 70 : 0;
    }

    /**
     * Text that is only spaces does not count as a search; the changed-only filter alone does.
     */
    private boolean searching() {
        String text = search == null ? searchText : search.getValue();
        return !text.trim().isEmpty() || changedOnly;
    }

    /**
     * Keeps the offset of search results apart from each page's offset.
     */
    private String scrollKey() {
        return searching() ? "?" : page;
    }

    /**
     * model.results returns null when no search or filter applies, and the page's rows are used
     * instead. Rows are stacked downward from 0, or from BAND when the page shows a wear band,
     * each at its heightOf, and the total becomes contentHeight.
     */
    private void layoutRows() {
        views.clear();
        List<SettingsModel.Row> rows = model.results(searchText, changedOnly);
        if (rows == null) rows = model.rows(page, advancedOpen, faithfulOpen);
        int left = frame.rows.x0;
        int r = SettingsGeometry.rowWidth(frame);
        int y = bandPattern() != null ? BAND : 0;
        for (SettingsModel.Row row : rows) {
            View view = new View(row);
            view.top = y;
            view.height = heightOf(view, left, r);
            views.add(view);
            y += view.height;
        }
        contentHeight = y;
        clampScroll();
    }

    /**
     * Fixed heights for folders and folds; text rows grow with their wrapped lines, so a DETAIL
     * text of 3 lines is 3*10+2 = 32 and a NOTE of 3 lines is 3*10+8 = 38. An EMPTY row fills at
     * least the panel, and never less than 30.
     */
    private int heightOf(View view, int left, int r) {
        SettingsModel.Row row = view.row;
        switch (row.type) {
            case FOLDER:
            case ADVANCED:
            case FAITHFUL:
                return 18;
            case ORIGINAL:
                return frame.compact ? 26 : 30;
            case DETAIL:
                return Math.max(1, HoverText.wrap(canvas, Collections.singletonList(row.text), r - 24).size()) * 10 + 2;
            case NOTE:
                return Math.max(1, HoverText.wrap(canvas, Collections.singletonList(row.text), r - 12).size()) * 10 + 8;
            case REMEMBERED:
                // Created once per init; its height decides the row's height, so it has to exist
                // before any layout pass.
                if (remembered == null) {
                    remembered = new RememberedRows(model.edits(), left + 12, r - 12, SurfaceRegistry.familiesHeld());
                }
                return remembered.height() + 14;
            case EMPTY:
                return Math.max(30, frame.rows.height());
            default:
                break;
        }
        // Setting rows: 26 px when compact, 30 otherwise. Add 8 for a kicker line, 10 when an
        // under line is shown, and the inline list's height plus 6 when the list is open and
        // foldable, or already drawn inline. For example, a non-compact row with a kicker and a
        // range line is 30+8+10 = 48.
        SettingsModel.Setting setting = row.setting;
        int height = frame.compact ? 26 : 30;
        if (row.kicker != null) height += 8;
        if (underLine(setting) != null) height += 10;
        if (setting.editor == ConfigLayout.Editor.LIST && OPEN_LISTS.contains(setting.id)
                && (foldable(setting) || inline.containsKey(setting.id))) {
            ListRows rows = inline.get(setting.id);
            // Built on the first layout that unfolds the list; its resize callback runs layoutRows
            // again so the rows below move when the list grows or shrinks.
            if (rows == null) {
                rows = new ListRows(ConfigLayout.listKind(setting.category, setting.key),
                        SettingsModel.lines(model.value(setting)), model.edits(), setting.id, left + 12, r - 12);
                rows.onResize(this::layoutRows);
                inline.put(setting.id, rows);
            }
            height += rows.height() + 6;
        }
        return height;
    }

    /**
     * ListEdits decides, from the number of lines, whether the list can fold inline.
     */
    private boolean foldable(SettingsModel.Setting setting) {
        return ListEdits.foldable(SettingsModel.lines(model.value(setting)).size());
    }

    /**
     * A refusal message wins over the range line, and the range is only shown for a number setting
     * whose control has focus.
     */
    private String underLine(SettingsModel.Setting setting) {
        NumberWords.Refusal refusal = model.refusal(setting.id);
        if (refusal != null) return model.refusalWords(refusal);
        if (setting.isNumber() && ("c:" + setting.id).equals(focus)) return model.range(setting);
        return null;
    }

    /**
     * Keeps scroll in 0 .. contentHeight - panel height; with content 500 and panel 200 the most
     * is 300, and content shorter than the panel pins it to 0.
     */
    private void clampScroll() {
        int most = Math.max(0, contentHeight - frame.rows.height());
        scroll = scroll < 0 ? 0 : Math.min(scroll, most);
    }

    private View viewOfType(SettingsModel.RowType type) {
        for (View view : views) if (view.row.type == type) return view;
        return null;
    }

    /**
     * Matches a setting's full id or its bare key, returning the first row in panel order that
     * does.
     */
    private View viewOf(String id) {
        for (View view : views) {
            if (view.row.setting != null && (view.row.setting.id.equals(id) || view.row.setting.key.equals(id))) {
                return view;
            }
        }
        return null;
    }

    /**
     * A laid-out row: its model row plus its top and height in content pixels.
     */
    private static final class View {
        final SettingsModel.Row row;
        int top, height;
        View(SettingsModel.Row row) { this.row = row; }
    }

    /**
     * Draws nothing; the full-screen background is drawn by canvas.background inside
     * extractRenderState.
     */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
    }

    /**
     * Paints back to front: background, header, tab strip, page icons, search row, banner, panel,
     * footer, then either the open dropdown or hover text, so these draw over everything before
     * them. canvas.drawHover runs last.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        this.canvas.frame(graphics);
        // A preset pointer page moves the mouse coordinates to the centre of that icon for the
        // whole frame.
        SettingsGeometry.Rect pointer = pointerOnPage == null ? null
                : icons.tab(model.pages(tab).indexOf(pointerOnPage));
        if (pointer != null) {
            mouseX = (pointer.x0 + pointer.x1) / 2;
            mouseY = (pointer.y0 + pointer.y1) / 2;
        }
        SettingsPictures.frame();
        this.canvas.background(0, 0, width, height);
        drawHeader(mouseX, mouseY);
        strip.draw(this.canvas, model.tabs().indexOf(tab), tabDots(), mouseX, mouseY);
        if (frame.subTabs != null) {
            List<String> pages = model.pages(tab);
            Object[] pictures = new Object[pages.size()];
            int[] dots = new int[pages.size()];
            for (int i = 0; i < pages.size(); i++) {
                // Pages without a surface family show the "tamper" picture; each icon's dot comes
                // from the ids on that page.
                SurfaceFamily family = SettingsModel.familyOf(pages.get(i));
                pictures[i] = family == null ? "tamper" : family;
                dots[i] = model.dot(model.idsOfPage(pages.get(i)));
            }
            icons.draw(this.canvas, pictures, pages.indexOf(page), dots, mouseX, mouseY);
            focusFrame("subtabs", frame.subTabs);
        }
        drawSearchRow(mouseX, mouseY, partial);
        String banner = model.banner();
        if (frame.banner != null && banner != null) {
            SettingsGeometry.Rect at = frame.banner;
            this.canvas.fill(at.x0, at.y0, at.x1, at.y1, 0xff5a1a14);
            Canvas.frame(this.canvas, at.x0, at.y0, at.x1, at.y1, 0xffff5555);
            this.canvas.text(this.canvas.trim(banner, at.width() - 8), at.x0 + 4, at.y0 + 2, 0xfffcf8f0, true);
        }
        drawPanel(mouseX, mouseY, partial);
        drawFooter(mouseX, mouseY);
        ChooserButton open = drawnChooser();
        if (open != null) {
            open.drawDropdown(this.canvas, mouseX, mouseY, frame.rows,
                    new SettingsGeometry.Rect(0, 0, width, height));
        } else {
            drawHover(mouseX, mouseY);
        }
        this.canvas.drawHover();
    }

    /**
     * One dot value per tab, from all setting ids in that tab.
     */
    private int[] tabDots() {
        List<String> tabs = model.tabs();
        int[] dots = new int[tabs.size()];
        for (int i = 0; i < tabs.size(); i++) dots[i] = model.dot(model.idsOf(tabs.get(i)));
        return dots;
    }

    /**
     * The lawn band is clipped to the header height. Header slots are read by index alongside
     * model.header(), so the frame has to offer at least as many slots as there are header
     * actions.
     */
    private void drawHeader(int mouseX, int mouseY) {
        canvas.pushClip(0, 0, width, frame.header.y1);
        WornPathArt.lawnBand(canvas.graphics(), width, frame.header.y1);
        canvas.popClip();
        canvas.fill(frame.headerRule.x0, frame.headerRule.y0, frame.headerRule.x1, frame.headerRule.y1, 0xfff0c460);
        WornPathArt.wordmark(canvas.graphics(), frame);
        iconButton(frame.help, "help", true, mouseX, mouseY, "help");
        List<String> header = model.header();
        for (int i = 0; i < header.size(); i++) {
            String action = header.get(i);
            // The backups action shows the undo icon; every other action uses an icon of its own
            // name.
            String icon = "backups".equals(action) ? "undo" : action;
            iconButton(frame.headerSlots[i], icon, true, mouseX, mouseY, "header:" + action);
        }
    }

    /**
     * A disabled button never lights up under the mouse and gets a translucent overlay over its
     * icon; its focus frame is still drawn.
     */
    private void iconButton(SettingsGeometry.Rect at, String icon, boolean enabled, int mouseX, int mouseY, String id) {
        boolean under = enabled && at.contains(mouseX, mouseY);
        canvas.fill(at.x0, at.y0, at.x1, at.y1, under ? 0xff302115 : 0xff271a11);
        Canvas.frame(canvas, at.x0, at.y0, at.x1, at.y1, under ? 0xfff0c460 : 0xff664f2a);
        canvas.icon(icon, at.x0 + (at.width() - 16) / 2, at.y0 + (at.height() - 16) / 2);
        if (!enabled) canvas.fill(at.x0 + 1, at.y0 + 1, at.x1 - 1, at.y1 - 1, 0xa0271a11);
        focusFrame(id, at);
    }

    /**
     * The label is trimmed to the button width less 6 and centred; disabled, hovered and plain
     * buttons differ only in colour.
     */
    private void wordButton(SettingsGeometry.Rect at, String label, boolean enabled, int mouseX, int mouseY, String id) {
        boolean under = enabled && at.contains(mouseX, mouseY);
        canvas.fill(at.x0, at.y0, at.x1, at.y1, under ? 0xff302115 : 0xff271a11);
        Canvas.frame(canvas, at.x0, at.y0, at.x1, at.y1, under ? 0xfff0c460 : 0xff664f2a);
        String shown = canvas.trim(label, at.width() - 6);
        canvas.text(shown, at.x0 + (at.width() - canvas.width(shown)) / 2, at.y0 + (at.height() - 8) / 2,
                !enabled ? 0xff9a8f7a : under ? 0xfff0c460 : 0xfffcf8f0, true);
        focusFrame(id, at);
    }

    /**
     * Outlines the rectangle one pixel outside its edges when it holds focus.
     */
    private void focusFrame(String id, SettingsGeometry.Rect at) {
        if (id.equals(focus)) Canvas.frame(canvas, at.x0 - 1, at.y0 - 1, at.x1 + 1, at.y1 + 1, 0xfff0c460);
    }

    /**
     * The hint shows only while the box is empty and unfocused. The result count is drawn at 0.75
     * scale, so its width is scaled too to right-align it 4 pixels from the edge. A strip along
     * the bottom of the changed-only button marks the filter as on.
     */
    private void drawSearchRow(int mouseX, int mouseY, float partial) {
        SettingsGeometry.Rect at = frame.search;
        canvas.fill(at.x0, at.y0, at.x1, at.y1, 0xff271a11);
        Canvas.frame(canvas, at.x0, at.y0, at.x1, at.y1, 0xff664f2a);
        canvas.icon("search", at.x0 + 1, at.y0 + (at.height() - 16) / 2);
        if (search.getValue().isEmpty() && !search.isFocused()) {
            canvas.text(canvas.trim(I18n.get("pelnolor.config.own.search.hint"), at.width() - 22),
                    at.x0 + 18, search.getY(), 0xff9a8f7a, true);
        }
        search.extractRenderState(canvas.graphics(), mouseX, mouseY, partial);
        canvas.drewText();
        if (searching()) {
            String count = model.resultCount(model.results(searchText, changedOnly));
            canvas.text(count, at.x1 - 4 - (int) (canvas.width(count) * 0.75f), at.y0 + 5,
                    0xffded5c1, 0.75f);
        }
        focusFrame("search", at);
        SettingsGeometry.Rect toggle = frame.changedOnly;
        wordButton(toggle, I18n.get("pelnolor.config.own.filter.changed"), true, mouseX, mouseY, "changedOnly");
        if (changedOnly) canvas.fill(toggle.x0, toggle.y1 - 2, toggle.x1, toggle.y1, 0xfff0c460);
    }

    /**
     * Rows are clipped to the panel and skipped when wholly above or below it. The wear band sits
     * in the first BAND content pixels, so it is drawn only while scroll < BAND. The scrollbar
     * appears only when the content is taller than the panel.
     */
    private void drawPanel(int mouseX, int mouseY, float partial) {
        SettingsGeometry.Rect panel = frame.panel;
        SettingsGeometry.Rect rows = frame.rows;
        Canvas.frame(canvas, panel.x0, panel.y0, panel.x1, panel.y1, 0xfff0c460);
        canvas.panel(rows.x0, rows.y0, rows.x1, rows.y1);
        canvas.pushClip(rows.x0, rows.y0, rows.x1, rows.y1);
        int r = SettingsGeometry.rowWidth(frame);
        String pattern = bandPattern();
        if (pattern != null && scroll < BAND) {
            GuiGraphicsExtractor graphics = canvas.graphics();
            ChooserPictures.drawBand(graphics, SettingsModel.familyOf(page), pattern,
                    rows.x0 + 4, rows.y0 + 2 - scroll, r - 8);
        }
        for (View view : views) {
            int y = rows.y0 + view.top - scroll;
            // For example, a view at top 100, height 30 with scroll 140 ends 10 pixels above the
            // panel top and is skipped.
            if (y + view.height <= rows.y0 || y >= rows.y1) continue;
            drawRow(view, rows.x0, y, r, mouseX, mouseY, partial);
        }
        canvas.popClip();
        if (contentHeight > rows.height()) {
            SettingsGeometry.Rect track = frame.scrollbar;
            canvas.fill(track.x0, track.y0, track.x1, track.y1, 0xff271a11);
            SettingsGeometry.Rect thumb = thumb();
            boolean lit = draggingThumb || thumb.contains(mouseX, mouseY);
            canvas.fill(thumb.x0, thumb.y0, thumb.x1, thumb.y1, lit ? 0xfff0c460 : 0xff664f2a);
        }
    }

    /**
     * A band is shown only outside search, on a page with a surface family and a wearPattern
     * setting; its value is the pattern drawn.
     */
    private String bandPattern() {
        if (searching() || SettingsModel.familyOf(page) == null) return null;
        SettingsModel.Setting look = model.setting(page + ".wearPattern");
        return look == null ? null : model.value(look);
    }

    /**
     * Thumb size is visible squared over total, at least 16, and its offset is proportional to
     * scroll. With a 200-pixel track and 800 of content, size is 50 and scroll 300 gives 150 * 300
     * / 600 = 75 pixels down.
     */
    private SettingsGeometry.Rect thumb() {
        SettingsGeometry.Rect track = frame.scrollbar;
        int visible = track.height();
        int total = Math.max(visible, contentHeight);
        int size = Math.max(16, visible * visible / total);
        int most = Math.max(1, contentHeight - visible);
        int y = track.y0 + (visible - size) * scroll / most;
        return new SettingsGeometry.Rect(track.x0, y, track.x1, y + size);
    }

    /**
     * Non-setting rows draw themselves and return; setting rows draw an optional kicker and shift
     * the setting 8 pixels down, matching heightOf and rowGeometry.
     */
    private void drawRow(View view, int left, int top, int r, int mouseX, int mouseY, float partial) {
        SettingsModel.Row row = view.row;
        switch (row.type) {
            case FOLDER:
                canvas.text(row.text, left + 6, top + 5, 0xfff0c460, true);
                canvas.fill(left, top + 17, left + r, top + 18, 0xff664f2a);
                return;
            case ADVANCED:
                canvas.icon(advancedOpen ? "fold_open" : "fold_closed", left + 2, top + 1);
                canvas.text(row.text, left + 20, top + 5, 0xfff0c460, true);
                canvas.fill(left, top + 17, left + r, top + 18, 0xff664f2a);
                focusFrame("adv", new SettingsGeometry.Rect(left, top, left + r, top + 18));
                return;
            case FAITHFUL:
                canvas.icon(faithfulOpen ? "fold_open" : "fold_closed", left + 2, top + 1);
                canvas.text(row.text, left + 20, top + 5, 0xfff0c460, true);
                canvas.fill(left, top + 17, left + r, top + 18, 0xff664f2a);
                focusFrame("faithful", new SettingsGeometry.Rect(left, top, left + r, top + 18));
                return;
            case ORIGINAL:
                drawOriginal(row, left, top, r, mouseX, mouseY);
                return;
            case DETAIL: {
                int y = top + 1;
                for (String line : HoverText.wrap(canvas, Collections.singletonList(row.text), r - 24)) {
                    canvas.text(line, left + 12, y, 0xffded5c1, true);
                    y += 10;
                }
                return;
            }
            case NOTE: {
                int y = top + 4;
                for (String line : HoverText.wrap(canvas, Collections.singletonList(row.text), r - 12)) {
                    canvas.text(line, left + 6, y, 0xffded5c1, true);
                    y += 10;
                }
                canvas.fill(left, top + view.height - 1, left + r, top + view.height, 0xff664f2a);
                return;
            }
            // The remembered rows are laid out again on every frame because their screen position
            // moves with scroll.
            case REMEMBERED:
                canvas.text(canvas.trim(I18n.get("pelnolor.config.own.advanced.note"), r - 18),
                        left + 12, top + 2, 0xffded5c1, 0.75f);
                remembered.layout(top + 12);
                remembered.draw(canvas, mouseX, mouseY);
                return;
            case EMPTY: {
                // The message is centred in the panel rather than in the row, whatever the row's
                // scrolled position.
                String said = canvas.trim(row.text, r - 12);
                canvas.text(said, left + (r - canvas.width(said)) / 2, frame.rows.y0 + frame.rows.height() / 2 - 4,
                        0xffded5c1, true);
                return;
            }
            default:
                break;
        }
        int y = top;
        if (row.kicker != null) {
            canvas.text(row.kicker, left + 6, y + 2, 0xfff0c460, 0.75f);
            y += 8;
        }
        drawSetting(row, left, y, r, mouseX, mouseY, partial);
    }

    /**
     * Draws, in order, the changed bar, fold icon, title with search highlights and restart or
     * reload mark, summary, control, under line, undo and reset icons, then any unfolded list
     * below.
     */
    private void drawSetting(SettingsModel.Row row, int left, int top, int r, int mouseX, int mouseY, float partial) {
        SettingsModel.Setting setting = row.setting;
        SettingsGeometry.SettingRow at = SettingsGeometry.settingRow(left, top, r, frame.compact);
        boolean changed = model.edits().changed(setting.id);
        String locked = model.locked(setting);
        boolean greyed = model.greyed(setting);
        boolean enabled = model.enabled(setting);

        if (changed) {
            canvas.fill(at.changedBar.x0, at.changedBar.y0, at.changedBar.x1, at.changedBar.y1, 0xfff0c460);
        }
        int titleLeft = at.title.x0;
        boolean folds = setting.editor == ConfigLayout.Editor.LIST && foldable(setting);
        // The fold icon takes the left edge, so the title moves right by 14 pixels.
        if (folds) {
            canvas.icon(OPEN_LISTS.contains(setting.id) ? "fold_open" : "fold_closed", left + 2, top + 7);
            focusFrame("f:" + setting.id, SettingsGeometry.Rect.sized(left + 2, top + 7, 16, 16));
            titleLeft += 14;
        }

        // " *" marks settings that take a restart and " ~" those that take a reload; its width is
        // kept free beside the title.
        String mark = setting.takes == Takes.RESTART ? " *" : setting.takes == Takes.RELOAD ? " ~" : "";
        String title = model.title(setting);
        int room = at.title.x1 - titleLeft - canvas.width(mark);
        String shownTitle = canvas.trim(title, room);
        // Colour precedence: locked, then greyed, then changed, then plain.
        int titleColor = locked != null ? 0xff9a8f7a : greyed ? 0xff6f6452
                : changed ? 0xfff0c460 : 0xfffcf8f0;
        canvas.text(shownTitle, titleLeft, at.title.y0, titleColor, true);
        // Each span is a start and end index into the title; spans starting past the trimmed title
        // are skipped and ends are cut to it. With span [3, 8] on a title trimmed to 6 characters,
        // characters 3 to 6 are redrawn highlighted.
        for (int[] span : row.spans) {
            if (span[0] >= shownTitle.length()) continue;
            int end = Math.min(span[1], shownTitle.length());
            canvas.text(shownTitle.substring(span[0], end),
                    titleLeft + canvas.width(shownTitle.substring(0, span[0])), at.title.y0, 0xfff0c460, true);
        }
        if (!mark.isEmpty()) canvas.text(mark, titleLeft + canvas.width(shownTitle), at.title.y0, 0xfff0c460, true);

        if (at.summary != null) {
            String summary = model.summary(setting);
            // The summary draws at 0.75 scale, so the room is divided by 0.75: 150 screen pixels
            // fit 200 pixels of unscaled text.
            canvas.text(canvas.trim(summary, (int) ((at.summary.x1 - titleLeft) / 0.75f)),
                    titleLeft, at.summary.y0, 0xffded5c1, 0.75f);
        }

        drawControl(setting, at, enabled, mouseX, mouseY, partial);

        String under = underLine(setting);
        if (under != null) {
            boolean refused = model.refusal(setting.id) != null;
            canvas.text(canvas.trim(under, 200), at.underLine.x0, at.underLine.y0 + 1,
                    refused ? 0xffff5555 : 0xffded5c1, 0.75f);
        }

        if (changed) {
            canvas.icon("undo", at.undo.x0 - 1, at.undo.y0 - 1);
            focusFrame("u:" + setting.id, at.undo);
        }
        // A locked setting shows a lock in the reset slot; otherwise the reset icon is dimmed when
        // the value is already the default or the setting is disabled.
        if (locked != null) {
            canvas.icon("lock", at.reset.x0 - 1, at.reset.y0 - 1);
        } else if (model.showsReset(setting)) {
            canvas.icon("reset", at.reset.x0 - 1, at.reset.y0 - 1);
            if (model.edits().atDefault(setting.id) || !enabled) {
                canvas.fill(at.reset.x0, at.reset.y0, at.reset.x1, at.reset.y1, 0xb0100a06);
            }
            focusFrame("r:" + setting.id, at.reset);
        }

        ListRows rows = inline.get(setting.id);
        if (rows != null && OPEN_LISTS.contains(setting.id)) {
            // The list starts below the control and the under line with a 2-pixel gap; its frame
            // and gap are what heightOf's extra 6 pixels make room for.
            int listTop = top + at.height + (under != null ? 10 : 0) + 2;
            Canvas.frame(canvas, left + 12, listTop, left + r, listTop + rows.height() + 2, 0xff664f2a);
            rows.layout(listTop + 1);
            rows.visible(frame.rows.y0, frame.rows.y1);
            rows.draw(canvas, mouseX, mouseY);
        }
    }

    /**
     * The title is highlighted when the chooser's choice is "on"; the summary comes from the
     * model, or from the chooser when the model has none.
     */
    private void drawOriginal(SettingsModel.Row row, int left, int top, int r, int mouseX, int mouseY) {
        SettingsGeometry.SettingRow at = SettingsGeometry.settingRow(left, top, r, frame.compact);
        ChooserButton chooser = originalChooser();
        boolean on = "on".equals(chooser.chosen());
        canvas.text(canvas.trim(row.text, at.title.x1 - at.title.x0), at.title.x0, at.title.y0,
                on ? 0xfff0c460 : 0xfffcf8f0, true);
        if (at.summary != null) {
            String summary = model.originalSummary();
            if (summary == null) summary = chooser.line(canvas);
            canvas.text(canvas.trim(summary, (int) ((at.summary.x1 - at.title.x0) / 0.75f)),
                    at.title.x0, at.summary.y0, 0xffded5c1, 0.75f);
        }
        chooser.layout(at.control);
        chooser.draw(canvas, mouseX, mouseY, ORIGINAL_ID.equals(focus), true);
        focusFrame(ORIGINAL_ID, at.control);
    }

    private View originalView() {
        for (View view : views) if (view.row.type == SettingsModel.RowType.ORIGINAL) return view;
        return null;
    }

    /**
     * Built once; a choice goes to model.chooseOriginal, then edited() refreshes everything else.
     */
    private ChooserButton originalChooser() {
        ChooserButton chooser = choosers.get(ORIGINAL_ID);
        if (chooser == null) {
            chooser = new ChooserButton("presets", ORIGINAL_ID,
                    model.originalChoices(), model.originalChosen(), rung -> {
                model.chooseOriginal(rung);
                edited();
            }).details(model::originalChanges).titles(SettingsModel::originalWords);
            choosers.put(ORIGINAL_ID, chooser);
        }
        return chooser;
    }

    /**
     * A locked setting shows its locked value as grey text in place of any control. Otherwise the
     * editor type chooses the widget; NUMBER, TEXT and any other type fall to the text field.
     */
    private void drawControl(SettingsModel.Setting setting, SettingsGeometry.SettingRow at,
                             boolean enabled, int mouseX, int mouseY, float partial) {
        String id = "c:" + setting.id;
        String locked = model.locked(setting);
        if (locked != null) {
            SettingsGeometry.Rect c = at.control;
            canvas.fill(c.x0, c.y0, c.x1, c.y1, 0xff271a11);
            Canvas.frame(canvas, c.x0, c.y0, c.x1, c.y1, 0xff664f2a);
            canvas.text(canvas.trim(lockedWords(setting, locked), c.width() - 8),
                    c.x0 + 4, c.y0 + 6, 0xff9a8f7a, true);
            return;
        }
        switch (setting.editor) {
            case SWITCH: {
                boolean on = model.on(setting);
                SettingsGeometry.Rect c = at.control;
                boolean under = enabled && c.contains(mouseX, mouseY);
                canvas.fill(c.x0, c.y0, c.x1, c.y1, under ? 0xff302115 : 0xff271a11);
                Canvas.frame(canvas, c.x0, c.y0, c.x1, c.y1, under ? 0xfff0c460 : 0xff664f2a);
                String said = I18n.get(on ? "options.on" : "options.off");
                canvas.text(said, c.x0 + (c.width() - canvas.width(said)) / 2, c.y0 + 6,
                        !enabled ? 0xff9a8f7a : on ? 0xfffcf8f0 : 0xffded5c1, true);
                focusFrame(id, c);
                return;
            }
            case CHOOSER: {
                ChooserButton chooser = chooser(setting);
                chooser.layout(at.control);
                chooser.draw(canvas, mouseX, mouseY, id.equals(focus), enabled);
                focusFrame(id, at.control);
                return;
            }
            case SLIDER: {
                Slider slider = slider(setting);
                slider.layout(at.slider);
                slider.draw(canvas, id.equals(focus), mouseX, mouseY);
                drawField(setting, at.sliderField, enabled, mouseX, mouseY, partial);
                focusFrame(id, at.slider);
                return;
            }
            case COLOR: {
                SettingsGeometry.Rect s = at.swatch;
                ColorMath.Parsed parsed = ColorMath.parse(model.value(setting));
                // A value that does not parse shows a fixed fallback colour and its hex code.
                int rgb = parsed.reads() ? parsed.rgb : 0xaa44cc;
                canvas.fill(s.x0, s.y0, s.x1, s.y1, 0xff000000 | rgb);
                Canvas.frame(canvas, s.x0, s.y0, s.x1, s.y1,
                        s.contains(mouseX, mouseY) ? 0xfff0c460 : 0xff664f2a);
                canvas.text(ColorMath.hex(rgb), at.hexReadout.x0 + 1, at.hexReadout.y0 + 7, 0xff9a8f7a, 0.75f);
                focusFrame(id, s);
                return;
            }
            case LIST: {
                // The button label carries the number of lines in the list's current value.
                int count = SettingsModel.lines(model.value(setting)).size();
                wordButton(at.control, I18n.get("pelnolor.config.own.editList", count), enabled, mouseX, mouseY, id);
                return;
            }
            default:
                drawField(setting, at.control, enabled, mouseX, mouseY, partial);
        }
    }

    /**
     * Switches show on or off; a chooser shows its option title when a translation for it exists,
     * since I18n.get hands back the key itself when none does; anything else shows the raw value.
     */
    private String lockedWords(SettingsModel.Setting setting, String value) {
        if (setting.editor == ConfigLayout.Editor.SWITCH) {
            return I18n.get(Boolean.parseBoolean(value) ? "options.on" : "options.off");
        }
        if (setting.editor == ConfigLayout.Editor.CHOOSER) {
            String key = SettingsKeys.option(setting.id, value);
            String title = I18n.get(key);
            if (!key.equals(title)) return title;
        }
        return value;
    }

    /**
     * The box is moved to its rectangle every frame because rows scroll; text colour reflects
     * disabled, refused or plain, and a disabled box is made read-only.
     */
    private void drawField(SettingsModel.Setting setting, SettingsGeometry.Rect box,
                           boolean enabled, int mouseX, int mouseY, float partial) {
        EditBox field = field(setting, box);
        canvas.fill(box.x0, box.y0, box.x1, box.y1, 0xff271a11);
        Canvas.frame(canvas, box.x0, box.y0, box.x1, box.y1, 0xff664f2a);
        field.setX(box.x0 + 4);
        field.setY(box.y0 + 6);
        boolean refused = model.refusal(setting.id) != null;
        field.setTextColor(!enabled ? 0xff9a8f7a : refused ? 0xffff5555 : 0xffded5c1);
        field.setTextColorUneditable(0xff9a8f7a);
        field.setEditable(enabled);
        field.extractRenderState(canvas.graphics(), mouseX, mouseY, partial);
        canvas.drewText();
        focusFrame("c:" + setting.id, box);
    }

    /**
     * Created once per setting per init. It starts from the kept typed text if any, so refused
     * text survives a resize, and the caret goes to the start so long values show their beginning.
     */
    private EditBox field(SettingsModel.Setting setting, SettingsGeometry.Rect box) {
        EditBox field = fields.get(setting.id);
        if (field == null) {
            field = new EditBox(font, box.x0 + 4, box.y0 + 6, box.width() - 8, 10, Component.literal(""));
            field.setBordered(false);
            field.setMaxLength(32767);
            String kept = typed.get(setting.id);
            if (kept != null) field.setValue(kept);
            else field.setValue(model.value(setting));
            field.moveCursorToStart(false);
            field.setFocused(("c:" + setting.id).equals(focus));
            fields.put(setting.id, field);
        }
        return field;
    }

    /**
     * The range comes from the file setting's bounds, 0.0 when one does not parse; a current value
     * that does not parse starts the slider at the minimum.
     */
    private Slider slider(SettingsModel.Setting setting) {
        Slider slider = sliders.get(setting.id);
        if (slider == null) {
            ConfigFile.Setting property = setting.property;
            double min = ConfigWords.number(ConfigLayout.minOf(property), 0.0);
            double max = ConfigWords.number(ConfigLayout.maxOf(property), 0.0);
            slider = new Slider(ConfigWords.number(model.value(setting), min),
                    min, max, setting.kind);
            if (setting.id.equals(sliderHeld)) slider.hold(true);
            sliders.put(setting.id, slider);
        }
        return slider;
    }

    /**
     * Built once per setting; a choice goes through model.choose and edited(). Preset choosers
     * also list what each choice would change.
     */
    private ChooserButton chooser(SettingsModel.Setting setting) {
        ChooserButton chooser = choosers.get(setting.id);
        if (chooser == null) {
            chooser = new ChooserButton(setting.category, setting.key, model.choices(setting),
                    model.value(setting), value -> {
                model.choose(setting, value);
                edited();
            });
            if ("presets".equals(setting.category)) {
                chooser.details(rung -> model.presetChanges(setting, rung));
            }
            if (setting.id.equals(dropdownShown)) {
                chooser.open(dropdownHighlight);
                dropdownShown = null;
            }
            choosers.put(setting.id, chooser);
        }
        return chooser;
    }

    /**
     * The first cached chooser that reports wantsOpen; when one exists, its dropdown is drawn in
     * place of hover text.
     */
    private ChooserButton drawnChooser() {
        for (ChooserButton chooser : choosers.values()) if (chooser.wantsOpen()) return chooser;
        return null;
    }

    /**
     * The first chooser whose dropdown is open; keys, clicks and wheel go to it alone while it
     * stays open.
     */
    private ChooserButton openChooser() {
        for (ChooserButton chooser : choosers.values()) if (chooser.dropdownOpen()) return chooser;
        return null;
    }

    /**
     * The compact layout uses icons for undo-all and reset-tab. Undo-all is enabled only with
     * changes, reset-tab only outside search, and Done is disabled while the model holds saving.
     */
    private void drawFooter(int mouseX, int mouseY) {
        boolean anyChanged = model.changed();
        boolean held = model.saveHeld();
        if (frame.compact) {
            iconButton(frame.undoAll, "undo_all", anyChanged, mouseX, mouseY, "undoAll");
            iconButton(frame.resetTab, "reset_tab", !searching(), mouseX, mouseY, "resetTab");
        } else {
            wordButton(frame.undoAll, I18n.get("pelnolor.config.own.undoAll"), anyChanged, mouseX, mouseY, "undoAll");
            wordButton(frame.resetTab, I18n.get("pelnolor.config.own.resetTab"), !searching(), mouseX, mouseY, "resetTab");
        }
        wordButton(frame.cancel, I18n.get("gui.cancel"), true, mouseX, mouseY, "cancel");
        wordButton(frame.done, model.saveLabel(), !held, mouseX, mouseY, "done");
    }

    /**
     * Hover text comes from a preset toggle hover, else a preset setting, else whatever lies under
     * the mouse. A change of target restarts the delay timer and paging; control hovers wait
     * CONTROL_HOVER_MILLIS before showing.
     */
    private void drawHover(int mouseX, int mouseY) {
        List<SettingsModel.Line> lines = null;
        Object what = null;
        int x = mouseX;
        int y = mouseY;
        if (toggleHoverShown && !model.header().isEmpty()) {
            lines = model.headerHover("toggle", I18n.get(ConfigScreens.otherNameKey()));
            x = frame.headerSlots[0].x0;
            y = frame.headerSlots[0].y1;
            what = "toggle";
        } else if (hoverShown != null) {
            View view = viewOf(hoverShown);
            if (view != null) {
                lines = model.hover(view.row.setting, shiftShown || shiftDown());
                x = frame.rows.x0 + 8;
                y = frame.rows.y0 + view.top - scroll + 10;
                what = view.row.setting;
            }
        } else {
            what = under(mouseX, mouseY);
            lines = hoverOf(what);
        }
        // Uses equals, so a fresh Control for the same setting on each frame counts as the same
        // target.
        if (!Objects.equals(what, hoverWhat)) {
            hoverWhat = what;
            hoverSince = now();
            hoverLine = 0;
        }
        if (lines == null || lines.isEmpty()) return;
        if (what instanceof Control && now() - hoverSince < CONTROL_HOVER_MILLIS) return;
        boolean whole = (what instanceof SettingsModel.Setting && (shiftShown || shiftDown()))
                || (what instanceof Control && shiftDown());
        drawLines(SettingsModel.wrap(canvas, lines, width), whole, x, y);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static boolean shiftDown() {
        return Minecraft.getInstance().hasShiftDown();
    }

    /**
     * HoverText.page picks the lines that fit the screen starting at hoverLine; shown.from appears
     * one-based, hence the -1. A paged hover adds a grey position line. Three drawn lines make a
     * box 3*10-2+8 = 36 pixels tall.
     */
    private void drawLines(List<SettingsModel.Line> wrapped, boolean whole, int x, int y) {
        List<String> lines = SettingsModel.texts(wrapped);
        HoverText.Page shown = HoverText.page(lines, hoverLine, height);
        List<SettingsModel.Line> drawn = new ArrayList<>();
        int from = Math.max(0, shown.from - 1);
        for (int i = from; i < from + shown.lines.size(); i++) drawn.add(wrapped.get(i));
        if (shown.paged) {
            drawn.add(new SettingsModel.Line(I18n.get("pelnolor.config.own.hover.page",
                    shown.from, shown.to, shown.of), 0xff9a8f7a, false));
        }
        int widest = 0;
        for (SettingsModel.Line line : drawn) {
            widest = Math.max(widest, canvas.width(line.text) + (line.shiftIcon ? 18 : 0));
        }
        int w = Math.min(widest, HoverText.width(width)) + 8;
        int h = drawn.size() * 10 - 2 + 8;
        SettingsGeometry.Rect box = HoverText.place(w, h, x, y, width, height);
        canvas.fill(box.x0, box.y0, box.x1, box.y1, 0xff100a06);
        Canvas.frame(canvas, box.x0, box.y0, box.x1, box.y1, 0xfff0c460);
        int ty = box.y0 + 4;
        for (SettingsModel.Line line : drawn) {
            int tx = box.x0 + 4;
            // The shift icon is scaled to 0.625, turning 16 pixels into 10, and the text after it
            // moves right by 18.
            if (line.shiftIcon) {
                GuiGraphicsExtractor graphics = canvas.graphics();
                graphics.pose().pushMatrix();
                graphics.pose().translate(tx, ty - 1);
                graphics.pose().scale(0.625f, 0.625f);
                canvas.icon("shift", 0, 0);
                graphics.pose().popMatrix();
                tx += 18;
            }
            canvas.text(line.text, tx, ty, line.color, true);
            ty += 10;
        }
    }

    /**
     * Marks the pointer over a row's control rather than its title, so that hover can wait.
     * Equality compares the wrapped setting by reference, keeping the target stable across frames.
     */
    private static final class Control {
        final SettingsModel.Setting setting;
        Control(SettingsModel.Setting setting) { this.setting = setting; }

        @Override
        public boolean equals(Object other) {
            return other instanceof Control && ((Control) other).setting == setting;
        }

        @Override
        public int hashCode() { return setting.hashCode(); }
    }

    /**
     * Hit test in priority order: help, header slots, tabs, page icons, filter and footer buttons,
     * then rows. Left of the control, less 6 pixels, gives the setting itself; over the control,
     * slider or slider field gives a Control; undo and reset give prefixed strings.
     */
    private Object under(int mouseX, int mouseY) {
        if (frame.help.contains(mouseX, mouseY)) return "help";
        List<String> header = model.header();
        for (int i = 0; i < header.size(); i++) {
            if (frame.headerSlots[i].contains(mouseX, mouseY)) return "header:" + header.get(i);
        }
        int tabAt = strip.hit(mouseX, mouseY);
        if (tabAt >= 0) return "tab:" + model.tabs().get(tabAt);
        if (frame.subTabs != null) {
            int at = icons.hit(mouseX, mouseY);
            if (at >= 0) return "page:" + model.pages(tab).get(at);
        }
        if (frame.changedOnly.contains(mouseX, mouseY)) return "changedOnly";
        if (frame.undoAll.contains(mouseX, mouseY)) return "undoAll";
        if (frame.resetTab.contains(mouseX, mouseY)) return "resetTab";
        if (!frame.rows.contains(mouseX, mouseY)) return null;
        View view = viewAt(mouseY);
        if (view == null || view.row.setting == null) return null;
        SettingsGeometry.SettingRow at = rowGeometry(view);
        if (mouseX < at.control.x0 - 6) return view.row.setting;
        if (at.control.contains(mouseX, mouseY) || at.slider.contains(mouseX, mouseY)
                || at.sliderField.contains(mouseX, mouseY)) return new Control(view.row.setting);
        if (at.undo.contains(mouseX, mouseY)) return "undo:" + view.row.setting.id;
        if (at.reset.contains(mouseX, mouseY)) return "reset:" + view.row.setting.id;
        return null;
    }

    /**
     * Settings and Controls get the model's hover, in full when shift is down; string targets are
     * dispatched on their prefix, and unknown ones give no hover.
     */
    private List<SettingsModel.Line> hoverOf(Object what) {
        if (what == null) return null;
        if (what instanceof SettingsModel.Setting) return model.hover((SettingsModel.Setting) what, shiftDown());
        if (what instanceof Control) return model.hover(((Control) what).setting, shiftDown());
        String said = (String) what;
        if ("help".equals(said)) return model.keysHover();
        if (said.startsWith("header:")) {
            return model.headerHover(said.substring(7), I18n.get(ConfigScreens.otherNameKey()));
        }
        if (said.startsWith("tab:")) {
            String each = said.substring(4);
            return model.tabHover(model.tabLabel(each), each, model.idsOf(each));
        }
        if (said.startsWith("page:")) {
            String each = said.substring(5);
            return model.tabHover(model.pageLabel(each), each, model.idsOfPage(each));
        }
        if ("changedOnly".equals(said)) return tip("pelnolor.config.own.filter.changed",
                "pelnolor.config.own.filter.changed.tip");
        if ("undoAll".equals(said)) return tip("pelnolor.config.own.undoAll",
                "pelnolor.config.own.undoAll.tip");
        if ("resetTab".equals(said)) return tip("pelnolor.config.own.resetTab",
                "pelnolor.config.own.resetTab.tip");
        if (said.startsWith("undo:")) {
            SettingsModel.Setting setting = model.setting(said.substring(5));
            return Collections.singletonList(new SettingsModel.Line(
                    I18n.get("pelnolor.config.own.undo.tip", model.edits().opening(setting.id)), 0xffded5c1));
        }
        if (said.startsWith("reset:")) {
            SettingsModel.Setting setting = model.setting(said.substring(6));
            return Collections.singletonList(new SettingsModel.Line(
                    I18n.get("pelnolor.config.own.reset.tip", model.edits().defaultOf(setting.id)), 0xffded5c1));
        }
        return null;
    }

    /**
     * A gold title line followed by a plain tip line.
     */
    private static List<SettingsModel.Line> tip(String title, String tip) {
        return Arrays.asList(
                new SettingsModel.Line(I18n.get(title), 0xfff0c460),
                new SettingsModel.Line(I18n.get(tip), 0xffded5c1));
    }

    /**
     * Converts to content y: with the panel at y0 = 60, scroll 100 and the mouse at 80, y is 120.
     */
    private View viewAt(int mouseY) {
        int y = mouseY - frame.rows.y0 + scroll;
        for (View view : views) if (y >= view.top && y < view.top + view.height) return view;
        return null;
    }

    /**
     * Repeats drawRow's position, kicker offset included, so hit tests line up with what was
     * drawn.
     */
    private SettingsGeometry.SettingRow rowGeometry(View view) {
        int top = frame.rows.y0 + view.top - scroll + (view.row.kicker != null ? 8 : 0);
        return SettingsGeometry.settingRow(frame.rows.x0, top, SettingsGeometry.rowWidth(frame), frame.compact);
    }

    /**
     * Resyncs widgets after any model change. Focused boxes and those with kept typed text are
     * left alone so typing is not overwritten, and the slider being dragged is skipped. A banner
     * appearing or going needs a full relayout because the geometry depends on it.
     */
    private void edited() {
        for (Map.Entry<String, EditBox> one : fields.entrySet()) {
            if (!one.getValue().isFocused() && !typed.containsKey(one.getKey())) {
                one.getValue().setValue(model.value(model.setting(one.getKey())));
            }
        }
        for (Map.Entry<String, Slider> one : sliders.entrySet()) {
            if (one.getValue() == dragging) continue;
            one.getValue().set(ConfigWords.number(model.value(model.setting(one.getKey())), 0.0));
        }
        for (Map.Entry<String, ChooserButton> one : choosers.entrySet()) {
            one.getValue().show(ORIGINAL_ID.equals(one.getKey()) ? model.originalChosen()
                    : model.value(model.setting(one.getKey())));
        }
        boolean bannerWas = frame.banner != null;
        if (bannerWas != (model.banner() != null)) relayout();
        else layoutRows();
    }

    private void click() {
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }

    /**
     * "push" sends the config lines over the network, the wear table and backups screens open with
     * this screen as parent, and "toggle" switches to the other config screen, first asking when
     * there are unsaved changes.
     */
    private void headerPressed(String action) {
        if ("push".equals(action)) TrmtNetwork.pushConfig(ConfigWords.asLines());
        else if ("weartable".equals(action)) minecraft.gui.setScreen(new GuiWearTable(this));
        else if ("backups".equals(action)) minecraft.gui.setScreen(new GuiWearBackups(this));
        else if ("toggle".equals(action)) {
            if (!model.changed()) {
                minecraft.gui.setScreen(ConfigScreens.switchTo(false, parent));
            } else {
                minecraft.gui.setScreen(toggleQuestion());
            }
        }
    }

    /**
     * Offers save and switch, switch without saving, or stay. Saving while the model holds it just
     * returns here; otherwise it saves, reports when anything was written, and shows the restart
     * screen before the other screen when the change needs one.
     */
    private Screen toggleQuestion() {
        WornPathScreen self = this;
        List<SettingsQuestion.Answer> answers = new ArrayList<>();
        answers.add(new SettingsQuestion.Answer("pelnolor.config.own.discard.save", () -> {
            if (model.saveHeld()) {
                minecraft.gui.setScreen(self);
                return;
            }
            SettingsModel.Saved saved = model.save();
            if (saved.written > 0) ConfigWords.saved();
            Screen other = ConfigScreens.switchTo(false, parent);
            minecraft.gui.setScreen(!saved.restart && !saved.reload ? other
                    : new WornPathRestartScreen(other, saved.restart, saved.reload));
        }));
        answers.add(new SettingsQuestion.Answer("pelnolor.config.own.discard.leave",
                () -> minecraft.gui.setScreen(ConfigScreens.switchTo(false, parent))));
        answers.add(new SettingsQuestion.Answer("pelnolor.config.own.discard.stay",
                () -> minecraft.gui.setScreen(self)));
        return new SettingsQuestion(Arrays.asList("pelnolor.config.own.toggle.ask",
                "pelnolor.config.own.discard.note"),
                Collections.singletonList("pelnolor.config.own.toggle.ask"), answers);
    }

    /**
     * Saves the current scroll under the old key before switching and restores the new page's
     * offset; the geometry may differ, so it relays out in full. Null or the current tab does
     * nothing.
     */
    private void openTab(String each) {
        if (each == null || each.equals(tab)) return;
        SCROLLS.put(scrollKey(), scroll);
        tab = each;
        lastTab = each;
        page = pageOf(each);
        Integer kept = SCROLLS.get(page);
        scroll = kept == null ? 0 : kept;
        strip.show(model.tabs().indexOf(each));
        relayout();
    }

    /**
     * Same bookkeeping as openTab, also remembering the page for this tab.
     */
    private void openPage(String each) {
        if (each == null || each.equals(page)) return;
        SCROLLS.put(scrollKey(), scroll);
        page = each;
        LAST_PAGE.put(tab, each);
        Integer kept = SCROLLS.get(page);
        scroll = kept == null ? 0 : kept;
        relayout();
    }

    /**
     * Moves between pages of the current tab first; past either end it wraps to the next or
     * previous tab. From tab 0 of 3 going back, ((0 - 1) % 3 + 3) % 3 = 2. Going back lands on the
     * new tab's last page.
     */
    private void nextTab(int direction) {
        List<String> pages = model.pages(tab);
        int at = pages.indexOf(page);
        if (pages.size() > 1 && at + direction >= 0 && at + direction < pages.size()) {
            openPage(pages.get(at + direction));
            return;
        }
        List<String> tabs = model.tabs();
        if (tabs.isEmpty()) return;
        int index = ((tabs.indexOf(tab) + direction) % tabs.size() + tabs.size()) % tabs.size();
        openTab(tabs.get(index));
        List<String> into = model.pages(tab);
        if (direction < 0 && into.size() > 1) openPage(into.get(into.size() - 1));
        else if (into.size() > 1) openPage(into.get(0));
    }

    /**
     * A null id keeps inline list focus, which is how clicks into list rows clear the screen focus
     * without blurring them. After relayout a focused control is scrolled just far enough into
     * view.
     */
    private void setFocus(String id) {
        focus = id;
        if (id != null) {
            for (ListRows rows : inline.values()) rows.blur();
            if (remembered != null) remembered.blur();
        }
        search.setFocused("search".equals(id));
        for (Map.Entry<String, EditBox> one : fields.entrySet()) {
            one.getValue().setFocused(("c:" + one.getKey()).equals(id));
        }
        layoutRows();
        View view = id != null && id.startsWith("c:") ? viewOf(id.substring(2)) : null;
        if (view != null) {
            if (view.top < scroll) scroll = view.top;
            else if (view.top + view.height > scroll + frame.rows.height()) {
                scroll = view.top + view.height - frame.rows.height();
            }
            clampScroll();
        }
    }

    /**
     * Tab order: help, header actions, search, filter, page icons, then each row's fold, control,
     * undo and reset in panel order, then the footer; ids failing focusable are skipped.
     */
    private FocusRing ring() {
        List<String> ids = new ArrayList<>();
        ids.add("help");
        for (String action : model.header()) ids.add("header:" + action);
        ids.add("search");
        ids.add("changedOnly");
        if (frame.subTabs != null) ids.add("subtabs");
        for (View view : views) {
            SettingsModel.Row row = view.row;
            if (row.type == SettingsModel.RowType.ADVANCED) ids.add("adv");
            if (row.type == SettingsModel.RowType.FAITHFUL) ids.add("faithful");
            if (row.type == SettingsModel.RowType.ORIGINAL) ids.add(ORIGINAL_ID);
            if (row.setting == null) continue;
            String id = row.setting.id;
            if (row.setting.editor == ConfigLayout.Editor.LIST && foldable(row.setting)) ids.add("f:" + id);
            ids.add("c:" + id);
            ids.add("u:" + id);
            ids.add("r:" + id);
        }
        ids.add("undoAll");
        ids.add("resetTab");
        ids.add("cancel");
        ids.add("done");
        return new FocusRing(ids).skip(candidate -> !focusable(candidate));
    }

    /**
     * Row targets need an enabled setting; undo needs a change, reset a visible reset button and a
     * non-default value; undo-all needs changes and Done needs saving not held.
     */
    private boolean focusable(String id) {
        if (id.startsWith("c:") || id.startsWith("u:") || id.startsWith("r:")) {
            SettingsModel.Setting setting = model.setting(id.substring(2));
            if (setting == null || !model.enabled(setting)) return false;
            if (id.startsWith("u:")) return model.edits().changed(setting.id);
            if (id.startsWith("r:")) return model.showsReset(setting) && !model.edits().atDefault(setting.id);
            return true;
        }
        if ("undoAll".equals(id)) return model.changed();
        if ("resetTab".equals(id)) return !searching();
        if ("done".equals(id)) return !model.saveHeld();
        return true;
    }

    /**
     * Runs the action behind a focus id; Enter, Space, and clicks on footer and fold targets come
     * through here.
     */
    private void press(String id) {
        if (id == null) return;
        if (id.startsWith("header:")) {
            String action = id.substring(7);
            headerPressed(action);
        } else if ("changedOnly".equals(id)) {
            toggleChangedOnly();
        } else if ("undoAll".equals(id)) {
            model.revertAll();
            typed.clear();
            edited();
        } else if ("resetTab".equals(id)) {
            askResetTab();
        } else if ("cancel".equals(id)) {
            leave();
        } else if ("done".equals(id)) {
            save();
        } else if ("adv".equals(id)) {
            advancedOpen = !advancedOpen;
            layoutRows();
        } else if ("faithful".equals(id)) {
            faithfulOpen = !faithfulOpen;
            layoutRows();
        } else if (ORIGINAL_ID.equals(id)) {
            originalChooser().open(model.originalChosen());
        } else if (id.startsWith("f:")) {
            String setting = id.substring(2);
            // Removing returns false when the list was closed, so the same call both closes an
            // open list and opens a closed one.
            if (!OPEN_LISTS.remove(setting)) OPEN_LISTS.add(setting);
            layoutRows();
        } else if (id.startsWith("u:")) {
            SettingsModel.Setting setting = model.setting(id.substring(2));
            model.revert(setting);
            typed.remove(setting.id);
            edited();
        } else if (id.startsWith("r:")) {
            SettingsModel.Setting setting = model.setting(id.substring(2));
            model.reset(setting);
            typed.remove(setting.id);
            edited();
        } else if (id.startsWith("c:")) {
            pressControl(model.setting(id.substring(2)), 0);
        }
    }

    /**
     * Switches toggle at once; choosers open at their value; colours open the colour picker, whose
     * result is stored as an edit; lists open the list screen. Other editors do nothing here,
     * since their boxes take keys directly.
     */
    private void pressControl(SettingsModel.Setting setting, int button) {
        if (setting == null || !model.enabled(setting)) return;
        switch (setting.editor) {
            case SWITCH:
                model.toggle(setting);
                edited();
                return;
            case CHOOSER:
                chooser(setting).open(model.value(setting));
                return;
            case COLOR:
                ColorField.open(this, model.value(setting), hex -> {
                    model.edits().set(setting.id, hex);
                    edited();
                });
                return;
            case LIST:
                minecraft.gui.setScreen(new WornPathListScreen(this, setting));
                return;
            default:
        }
    }

    /**
     * The scroll key changes with the filter, so the offset is saved before flipping; results
     * start at the top, and the geometry is rebuilt.
     */
    private void toggleChangedOnly() {
        SCROLLS.put(scrollKey(), scroll);
        changedOnly = !changedOnly;
        scroll = 0;
        relayout();
    }

    /**
     * Does nothing while searching, since there is no single page. Either answer returns to this
     * screen, and setScreen runs init, which rebuilds the fields from the reset values.
     */
    private void askResetTab() {
        if (searching()) return;
        WornPathScreen self = this;
        minecraft.gui.setScreen(new ConfirmScreen(yes -> {
            if (yes) {
                model.resetPage(page);
                typed.clear();
            }
            minecraft.gui.setScreen(self);
        }, Component.literal(I18n.get("pelnolor.config.own.resetTab.ask", model.pageLabel(page))),
                Component.literal(I18n.get("pelnolor.config.own.resetTab.note")),
                Component.literal(I18n.get("pelnolor.config.own.resetTab.yes")),
                Component.literal(I18n.get("gui.cancel"))) {
            @Override
            public boolean isInGameUi() { return ScreenBackdrop.overWorld(); }
        });
    }

    /**
     * Refused while saving is held. Returns to the parent, or to the restart screen when the saved
     * changes need a restart or reload.
     */
    private void save() {
        if (model.saveHeld()) return;
        SettingsModel.Saved saved = model.save();
        if (saved.written > 0) ConfigWords.saved();
        if (!saved.restart && !saved.reload) {
            minecraft.gui.setScreen(parent);
        } else {
            minecraft.gui.setScreen(new WornPathRestartScreen(parent, saved.restart, saved.reload));
        }
    }

    /**
     * Leaves at once without changes; otherwise asks, and either leaves or returns here.
     */
    private void leave() {
        if (!model.changed()) {
            minecraft.gui.setScreen(parent);
            return;
        }
        WornPathScreen self = this;
        minecraft.gui.setScreen(new ConfirmScreen(yes -> minecraft.gui.setScreen(yes ? parent : self),
                Component.literal(I18n.get("pelnolor.config.own.discard")),
                Component.literal(I18n.get("pelnolor.config.own.discard.note"))) {
            @Override
            public boolean isInGameUi() { return ScreenBackdrop.overWorld(); }
        });
    }

    /**
     * Modifiers are stored for boxKey and cleared in finally so a later charTyped never sees stale
     * ones; every key is reported as handled.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        keyModifiers = event.modifiers();
        try {
            keyTyped('\0', key);
        } finally {
            keyModifiers = 0;
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        char typedChar = (char) event.codepoint();
        keyTyped(typedChar, NO_KEY);
        return true;
    }

    /**
     * Modifiers of the key being handled, set only during keyPressed.
     */
    private static int keyModifiers;

    /**
     * Replays a key or character into a vanilla EditBox, with the scancode passed as 0.
     */
    private static boolean boxKey(EditBox box, char typedChar, int key) {
        if (key == NO_KEY) return box.charTyped(new CharacterEvent(typedChar));
        return box.keyPressed(new KeyEvent(key, 0, keyModifiers));
    }

    // Key codes are keyboard scancodes: 41 Escape, 43 Tab, 9 F, 29 Z, 22 S, 82/81 Up/Down,
    // 80/79 Left/Right, 40 Enter, 44 Space, 75/78 Page Up/Down, 74 Home, 77 End.
    void keyTyped(char typedChar, int key) {
        // Routing order: open dropdown, focused inline list, focused remembered rows, global keys,
        // search box, focused text field, focused chooser or slider, Enter or Space, then paging
        // keys.
        boolean ctrl = minecraft.hasControlDown();
        boolean shift = minecraft.hasShiftDown();

        ChooserButton open = openChooser();
        if (open != null) {
            open.keyTyped(typedChar, key);
            return;
        }
        // A focused list that declines the key lets it fall through to the keys below.
        for (ListRows rows : inline.values()) {
            if (rows.focused() && rows.keyTyped(typedChar, key)) return;
        }
        // The remembered rows change edits directly, so widgets are resynced afterwards.
        if (remembered != null && remembered.focused() && remembered.keyTyped(typedChar, key)) {
            edited();
            return;
        }

        // Escape first clears a non-empty search that has focus; otherwise it leaves, asking if
        // there are changes.
        if (key == 41) {
            if ("search".equals(focus) && !search.getValue().isEmpty()) {
                search.setValue("");
                searchChanged();
                setFocus(null);
            } else {
                leave();
            }
            return;
        }
        if (key == 43) {
            if (ctrl) {
                nextTab(shift ? -1 : 1);
            } else {
                EditBox field = focusedField();
                // Plain Tab moves along the focus ring, backwards with shift.
                if (field != null && suggestionTaken(field)) return;
                setFocus(ring().next(focus, shift));
            }
            return;
        }
        if (ctrl && key == 9) {
            setFocus("search");
            search.moveCursorToEnd(false);
            search.setHighlightPos(0);
            return;
        }
        // Ctrl+Z undoes the focused setting's own last edit, or the last edit anywhere when there
        // is none; kept text is dropped so the boxes show the undone values.
        if (ctrl && key == 29) {
            String id = focus != null && focus.startsWith("c:") ? focus.substring(2) : null;
            if (id == null || !model.edits().undo(id)) model.undoLast();
            typed.clear();
            edited();
            return;
        }
        if (ctrl && key == 22) {
            if (!model.saveHeld()) save();
            return;
        }

        // With the search focused, every other key goes to its box, and results change only when
        // the text did.
        if ("search".equals(focus)) {
            String before = search.getValue();
            boxKey(search, typedChar, key);
            if (!search.getValue().equals(before)) searchChanged();
            return;
        }
        EditBox field = focusedField();
        // Left and Right step a focused slider rather than move its number box's caret.
        if (field != null && !(sliders.containsKey(focus.substring(2)) && (key == 80 || key == 79))) {
            SettingsModel.Setting setting = model.setting(focus.substring(2));
            // Up and Down step a number setting rather than move the caret.
            if (setting.isNumber() && (key == 82 || key == 81)) {
                stepField(setting, field, key == 82 ? 1 : -1);
                return;
            }
            String before = field.getValue();
            boxKey(field, typedChar, key);
            if (!field.getValue().equals(before)) typedInto(setting, field.getValue());
            return;
        }

        // Controls without a text box get the key next, if they handle it.
        SettingsModel.Setting focused = focus != null && focus.startsWith("c:")
                ? model.setting(focus.substring(2)) : null;
        if (focused != null && focused.editor == ConfigLayout.Editor.CHOOSER
                && chooser(focused).keyTyped(typedChar, key)) {
            return;
        }
        if (ORIGINAL_ID.equals(focus) && originalChooser().keyTyped(typedChar, key)) {
            return;
        }
        // Shift goes to the slider, which decides the step size.
        if (focused != null && focused.editor == ConfigLayout.Editor.SLIDER
                && (key == 80 || key == 79)) {
            Slider slider = slider(focused);
            if (slider.key(key == 80 ? -1 : 1, shift)) slid(focused, slider);
            return;
        }
        if (key == 40 || key == 44) {
            press(focus);
            return;
        }
        // Page keys move by the panel height less 30, keeping a 30-pixel overlap; End overshoots
        // and clampScroll pulls it back to the bottom.
        int page = frame.rows.height() - 30;
        if (key == 75) scroll -= page;
        else if (key == 78) scroll += page;
        else if (key == 74) scroll = 0;
        else if (key == 77) scroll = contentHeight;
        clampScroll();
    }

    private boolean suggestionTaken(EditBox field) {
        return false;
    }

    /**
     * The box of the focused control, and only while it really holds keyboard focus.
     */
    private EditBox focusedField() {
        if (focus != null && focus.startsWith("c:")) {
            EditBox field = fields.get(focus.substring(2));
            return field != null && field.isFocused() ? field : null;
        }
        return null;
    }

    /**
     * The slider's text replaces both the model value and its number box. Kept text is dropped, so
     * the box follows the slider.
     */
    private void slid(SettingsModel.Setting setting, Slider slider) {
        model.type(setting, slider.text());
        EditBox field = fields.get(setting.id);
        if (field != null) field.setValue(slider.text());
        typed.remove(setting.id);
        edited();
    }

    /**
     * The slider follows typed text only when the model has no refusal for the setting, so a
     * rejected number never moves it.
     */
    private void typedInto(SettingsModel.Setting setting, String text) {
        if (model.type(setting, text) != null) typed.put(setting.id, text);
        else typed.remove(setting.id);
        Slider slider = sliders.get(setting.id);
        if (slider != null && model.refusal(setting.id) == null) {
            slider.set(ConfigWords.number(text, 0.0));
        }
        edited();
    }

    /**
     * Shift and Ctrl go to model.step for the step size; the result replaces the box text, clears
     * kept text, and moves the slider.
     */
    private void stepField(SettingsModel.Setting setting, EditBox field, int direction) {
        String stepped = model.step(setting, field.getValue(), direction,
                minecraft.hasShiftDown(), minecraft.hasControlDown());
        field.setValue(stepped);
        typed.remove(setting.id);
        Slider slider = sliders.get(setting.id);
        if (slider != null) slider.set(ConfigWords.number(stepped, 0.0));
        edited();
    }

    /**
     * Starting a search stores the page's offset and starts results at the top; ending it restores
     * that offset; changing it resets to the top. Only a start or end rebuilds the geometry.
     */
    private void searchChanged() {
        String before = searchText;
        searchText = search.getValue();
        boolean was = !before.trim().isEmpty();
        boolean now = !searchText.trim().isEmpty();
        if (!was && now) {
            SCROLLS.put(page, scroll);
            scroll = 0;
        } else if (was && !now) {
            Integer kept = SCROLLS.get(page);
            scroll = kept == null ? 0 : kept;
        } else {
            scroll = 0;
        }
        if (was != now) relayout();
        else layoutRows();
    }

    /**
     * Every click is reported as handled, whatever it hit.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        double x = event.x(); double y = event.y(); int button = event.button();
        mouseClicked((int) x, (int) y, button);
        return true;
    }

    /**
     * An open dropdown takes the click. Then header, tab arrows, tabs, page icons, search, filter,
     * footer, scrollbar and rows are tried in order; a click on none of them clears focus.
     */
    private void mouseClicked(int mouseX, int mouseY, int button) {
        ChooserButton open = openChooser();
        if (open != null) {
            open.mouseClicked(mouseX, mouseY, button);
            return;
        }

        // Help only shows hover text, so a click on it is swallowed.
        if (frame.help.contains(mouseX, mouseY)) return;
        List<String> header = model.header();
        for (int i = 0; i < header.size(); i++) {
            if (frame.headerSlots[i].contains(mouseX, mouseY)) {
                String action = header.get(i);
                click();
                headerPressed(action);
                return;
            }
        }
        int tabAt = strip.hit(mouseX, mouseY);
        // -2 and -3 are the tab strip's scroll arrows
        if (tabAt == -2 || tabAt == -3) {
            strip.scrollBy(tabAt == -2 ? -1 : 1);
            return;
        }
        if (tabAt >= 0) {
            click();
            openTab(model.tabs().get(tabAt));
            return;
        }
        if (frame.subTabs != null) {
            int at = icons.hit(mouseX, mouseY);
            if (at >= 0) {
                click();
                openPage(model.pages(tab).get(at));
                return;
            }
        }
        if (frame.search.contains(mouseX, mouseY)) {
            setFocus("search");
            search.mouseClicked(WidgetEvents.click(mouseX, mouseY, button), false);
            // A right click clears the search.
            if (button == 1) {
                search.setValue("");
                searchChanged();
            }
            return;
        }
        if (frame.changedOnly.contains(mouseX, mouseY)) {
            click();
            toggleChangedOnly();
            return;
        }
        for (String id : new String[] {"undoAll", "resetTab", "cancel", "done"}) {
            SettingsGeometry.Rect at = "undoAll".equals(id) ? frame.undoAll
                    : "resetTab".equals(id) ? frame.resetTab
                    : "cancel".equals(id) ? frame.cancel : frame.done;
            // A click on a disabled footer button is swallowed without sound or action.
            if (at.contains(mouseX, mouseY)) {
                if (focusable(id)) {
                    click();
                    press(id);
                }
                return;
            }
        }
        // The thumb starts a drag; the track above or below it pages by the panel height less 30.
        if (contentHeight > frame.rows.height() && frame.scrollbar.contains(mouseX, mouseY)) {
            SettingsGeometry.Rect thumb = thumb();
            if (thumb.contains(mouseX, mouseY)) draggingThumb = true;
            else scroll += (mouseY < thumb.y0 ? -1 : 1) * (frame.rows.height() - 30);
            clampScroll();
            return;
        }
        if (frame.rows.contains(mouseX, mouseY)) rowClicked(mouseX, mouseY, button);
        else setFocus(null);
    }

    /**
     * Fold rows toggle; the original row opens its chooser only on the control; remembered rows
     * and open inline lists handle their own clicks; then the fold icon, undo, reset and the
     * control are tried.
     */
    private void rowClicked(int mouseX, int mouseY, int button) {
        View view = viewAt(mouseY);
        if (view == null) return;
        if (view.row.type == SettingsModel.RowType.ADVANCED) {
            click();
            press("adv");
            return;
        }
        if (view.row.type == SettingsModel.RowType.FAITHFUL) {
            click();
            press("faithful");
            return;
        }
        if (view.row.type == SettingsModel.RowType.ORIGINAL) {
            if (rowGeometry(view).control.contains(mouseX, mouseY)) {
                setFocus(ORIGINAL_ID);
                click();
                originalChooser().mouseClicked(mouseX, mouseY, button);
            } else setFocus(null);
            return;
        }
        if (view.row.type == SettingsModel.RowType.REMEMBERED) {
            // A click that gives the remembered rows focus clears screen focus without blurring
            // them, and any edit they made is resynced.
            if (remembered.mouseClicked(mouseX, mouseY, button)) {
                if (remembered.focused()) setFocus(null);
                edited();
            }
            return;
        }
        SettingsModel.Setting setting = view.row.setting;
        if (setting == null) return;

        ListRows rows = inline.get(setting.id);
        if (rows != null && OPEN_LISTS.contains(setting.id) && rows.mouseClicked(mouseX, mouseY, button)) {
            if (rows.focused()) setFocus(null);
            return;
        }

        SettingsGeometry.SettingRow at = rowGeometry(view);
        // The fold icon's hit area is 18 by 18, starting at the changed bar and 2 pixels above the
        // title.
        if (setting.editor == ConfigLayout.Editor.LIST && foldable(setting)
                && SettingsGeometry.Rect.sized(at.changedBar.x0, at.title.y0 - 2, 18, 18).contains(mouseX, mouseY)) {
            click();
            press("f:" + setting.id);
            return;
        }
        if (at.undo.contains(mouseX, mouseY) && model.edits().changed(setting.id)) {
            click();
            setFocus("u:" + setting.id);
            press("u:" + setting.id);
            return;
        }
        // On a locked row the reset slot holds a lock, so it gets no reset hit; a reset already at
        // default swallows the click.
        if (at.reset.contains(mouseX, mouseY) && model.locked(setting) == null && model.showsReset(setting)) {
            if (!model.edits().atDefault(setting.id) && model.enabled(setting)) {
                click();
                press("r:" + setting.id);
            }
            return;
        }
        if (!model.enabled(setting)) return;

        String id = "c:" + setting.id;
        switch (setting.editor) {
            case CHOOSER:
                if (at.control.contains(mouseX, mouseY)) {
                    setFocus(id);
                    click();
                    chooser(setting).mouseClicked(mouseX, mouseY, button);
                    return;
                }
                break;
            case SLIDER:
                // The number box beside a slider takes the click first; a press on the slider
                // itself starts a drag and applies the value at once.
                if (at.sliderField.contains(mouseX, mouseY)) {
                    setFocus(id);
                    EditBox clicked = fields.get(setting.id);
                    if (clicked != null) {
                        clicked.mouseClicked(WidgetEvents.click(mouseX, mouseY, button), false);
                    }
                    return;
                }
                if (slider(setting).press(mouseX, mouseY)) {
                    setFocus(id);
                    dragging = slider(setting);
                    draggingId = setting.id;
                    slid(setting, dragging);
                    return;
                }
                break;
            case COLOR:
                if (at.swatch.contains(mouseX, mouseY)) {
                    setFocus(id);
                    click();
                    pressControl(setting, button);
                    return;
                }
                break;
            case NUMBER:
            case TEXT:
                if (at.control.contains(mouseX, mouseY)) {
                    setFocus(id);
                    EditBox clicked = fields.get(setting.id);
                    if (clicked != null) {
                        clicked.mouseClicked(WidgetEvents.click(mouseX, mouseY, button), false);
                    }
                    return;
                }
                break;
            default:
                if (at.control.contains(mouseX, mouseY)) {
                    setFocus(id);
                    click();
                    pressControl(setting, button);
                    return;
                }
        }
        // A click on empty row space drops focus.
        setFocus(null);
    }

    /**
     * Forwards the drag to inline lists, remembered rows and a dragged slider. A thumb drag keeps
     * the thumb centred on the pointer: track 200, thumb 50 and content 800 give travel 150 and
     * range 600, so a pointer 100 pixels down sets scroll to (100 - 25) * 600 / 150 = 300.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        double x = event.x(); double y = event.y();
        int mouseX = (int) x;
        int mouseY = (int) y;
        for (ListRows rows : inline.values()) rows.mouseDragged(mouseX, mouseY);
        if (remembered != null) remembered.mouseDragged(mouseX, mouseY);
        if (dragging != null && dragging.drag(mouseX, mouseY)) {
            slid(model.setting(draggingId), dragging);
        }
        if (draggingThumb) {
            SettingsGeometry.Rect track = frame.scrollbar;
            int size = thumb().height();
            int travel = Math.max(1, track.height() - size);
            scroll = (mouseY - track.y0 - size / 2)
                    * Math.max(0, contentHeight - track.height()) / travel;
            clampScroll();
        }
        return true;
    }

    /**
     * Only the left button ends drags; the slider is released and all drag state cleared.
     */
    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        double x = event.x(); double y = event.y(); int button = event.button();
        if (button == 0) {
            int mouseX = (int) x;
            int mouseY = (int) y;
            for (ListRows rows : inline.values()) rows.mouseReleased(mouseX, mouseY);
            if (remembered != null) remembered.mouseReleased(mouseX, mouseY);
            if (dragging != null) dragging.release();
            dragging = null;
            draggingId = null;
            draggingThumb = false;
        }
        return true;
    }

    /**
     * Each event counts as one notch whatever its size. Priority: open dropdown, shift paging
     * hover text, tab strip, focused number box, focused chooser, original chooser, then the
     * panel.
     */
    @Override
    public boolean mouseScrolled(double x, double y, double across, double delta) {
        int notches = (int) Math.signum(delta);
        if (notches == 0 || frame == null) return false;
        int mouseX = (int) x;
        int mouseY = (int) y;

        ChooserButton open = openChooser();
        if (open != null) {
            open.wheel(notches);
            return true;
        }
        // Wheel up moves the hover page toward earlier lines, never before the first.
        if (shiftDown() && hoverWhat != null) {
            hoverLine = Math.max(0, hoverLine - notches);
            return true;
        }
        if (frame.tabs.contains(mouseX, mouseY)) {
            strip.scrollBy(-notches);
            return true;
        }
        EditBox field = focusedField();
        if (field != null) {
            SettingsModel.Setting setting = model.setting(focus.substring(2));
            View view = viewOf(setting.id);
            if (setting.isNumber() && view != null && rowGeometry(view).control.contains(mouseX, mouseY)) {
                stepField(setting, field, notches);
                return true;
            }
        }
        SettingsModel.Setting focused = focus != null && focus.startsWith("c:")
                ? model.setting(focus.substring(2)) : null;
        if (focused != null && focused.editor == ConfigLayout.Editor.CHOOSER) {
            View view = viewOf(focused.id);
            if (view != null && rowGeometry(view).control.contains(mouseX, mouseY)) {
                chooser(focused).wheel(notches);
                return true;
            }
        }
        if (ORIGINAL_ID.equals(focus)) {
            View view = originalView();
            if (view != null && rowGeometry(view).control.contains(mouseX, mouseY)) {
                originalChooser().wheel(notches);
                return true;
            }
        }
        // Turning the wheel up scrolls toward the top.
        if (frame.rows.contains(mouseX, mouseY)) {
            scroll -= notches * WHEEL_ROWS * 30;
            clampScroll();
        }
        return true;
    }

    @Override
    public void tick() {
        WidgetEvents.hearTyping(this);
    }

    /**
     * Stores the scroll offset and tab for the next screen; scroll is only stored once geometry
     * exists.
     */
    @Override
    public void removed() {
        if (frame != null) SCROLLS.put(scrollKey(), scroll);
        if (tab != null) lastTab = tab;
    }

    Collection<String> idsOf(String each) { return model.idsOf(each); }

    /**
     * Each changed id with its edited value, in the order the edit store lists them, which the
     * LinkedHashMap keeps.
     */
    Map<String, String> pending() {
        Map<String, String> out = new LinkedHashMap<>();
        for (String id : model.edits().changedIds()) out.put(id, model.edits().value(id));
        return out;
    }
}
