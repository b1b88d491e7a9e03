/*
 * Edits one list-valued setting as rows of text boxes, or as family chips, under a bar of add,
 * pick, copy and paste buttons. The rows mirror the stored value in Edits: sync() rebuilds them
 * whenever that value differs from what this list last wrote, and each edit goes through edited(),
 * which checks the row, writes the joined lines back and refreshes the suggestions. The screen
 * places the list with layout() and visible(), sizes the page with height(), calls draw() each
 * frame and routes mouse and key events to mouseClicked, mouseDragged, mouseReleased and keyTyped.
 * Bar buttons and the canvas used for caret placement are recorded during draw(), so clicks act on
 * what was last drawn. Host supplies names, pictures, pickers, the clipboard, the time and the
 * modifier keys.
 */
package com.pelnolor.client.gui;

import com.pelnolor.client.settings.Canvas;
import com.pelnolor.client.settings.Edits;
import com.pelnolor.client.settings.ListEdits;
import com.pelnolor.client.settings.ListLine;
import com.pelnolor.client.settings.NameStatus;
import com.pelnolor.client.settings.NumberWords;
import com.pelnolor.client.settings.SettingsGeometry;
import com.pelnolor.client.settings.SettingsGeometry.Rect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

/**
 * One list-valued setting, drawn as editable rows (or family chips) under a bar for adding, picking,
 * copying and pasting. Everything it needs from the screen around it goes through {@link Host}.
 */
public final class ListRows {

    /**
     * Pixel sizes of the layout; BAR is the offset below top where rows, hints and chips start,
     * and HEAD is the column-title strip that only pair and grade lists add.
     */
    static final int BAR = 24;
    static final int ROW = 30;
    static final int HEAD = 14;
    /**
     * Chip sizes for family lists; with a width of 320, chipsPerLine() gives (320 - 8 + 4) / (100
     * + 4) = 3 chips per line, each line CHIP + CHIP_GAP = 24 high.
     */
    static final int CHIP_WIDTH = 100;
    static final int CHIP = 20;
    static final int CHIP_GAP = 4;
    static final int MENU_ROW = 16;
    /**
     * How long the note after a paste stays in the bar; it is compared with differences of
     * host.now(), so both must use the same unit.
     */
    static final long NOTE_MILLIS = 2000L;

    /**
     * Key codes matched against the code argument of keyTyped; C and V only act while host.ctrl()
     * is true.
     */
    static final int KEY_ESCAPE = 41;
    static final int KEY_TAB = 43;
    static final int KEY_RETURN = 40;
    static final int KEY_ENTER = 88;
    static final int KEY_UP = 82;
    static final int KEY_DOWN = 81;
    static final int KEY_C = 6;
    static final int KEY_V = 25;

    /**
     * Never null: the constructor falls back to TEXT.
     */
    private final ListLine.Kind kind;
    private final Edits edits;
    /**
     * The full setting id; category and key are its parts before and after the last dot.
     */
    private final String id;
    private final String category;
    private final String key;
    private final int left;
    private final int width;
    private final Host host;
    /**
     * Whether the layout lets this list be reordered; it gates the drag handle and the Alt+arrow
     * moves.
     */
    private final boolean ordered;

    /**
     * Rows in display order, which is also save order; may hold blank rows that lines() and join()
     * leave out.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * The joined value this list last read or wrote; sync() compares the store against it to spot
     * outside changes.
     */
    private String written;
    private int top;
    /**
     * The row and box index that own keyboard focus; focusRow null means nothing is focused and
     * focusBox is then meaningless.
     */
    private Row focusRow;
    private int focusBox;
    private final Suggestions suggestions = new Suggestions();
    /**
     * The row being dragged and the index it would land at; dragTo is -1 whenever nothing is being
     * dragged.
     */
    private Row dragging;
    private int dragTo = -1;
    private boolean menuOpen;
    /**
     * The message key left by the last paste and the host time it was set, read by drawBar.
     */
    private String note;
    private long noteAt;
    /**
     * Rebuilt on every drawBar call; mouseClicked tests clicks against these, so a click can only
     * hit a button that was drawn.
     */
    private final List<Button> buttons = new ArrayList<Button>();
    /**
     * Statuses cached by line text, so a line is judged once however often it is drawn.
     */
    private final Map<String, NameStatus.Status> judged = new HashMap<String, NameStatus.Status>();

    private Canvas seen;

    /**
     * Uses the shared default host.
     */
    public ListRows(ListLine.Kind kind, List<String> lines, Edits edits, String id, int left, int width) {
        this(kind, lines, edits, id, left, width, SettingsPictures.HOST);
    }

    ListRows(ListLine.Kind kind, List<String> lines, Edits edits, String id, int left, int width,
            Host host) {
        // A null kind falls back to TEXT, so every switch on kind below sees a value.
        this.kind = kind == null ? ListLine.Kind.TEXT : kind;
        this.edits = edits;
        this.id = id;
        // For "loot.wayfarerCategories" this gives category "loot" and key "wayfarerCategories";
        // an id with no dot, or whose only dot is its first character, is used whole for both.
        int dot = id.lastIndexOf('.');
        this.category = dot > 0 ? id.substring(0, dot) : id;
        this.key = dot > 0 ? id.substring(dot + 1) : id;
        this.left = left;
        this.width = width;
        this.host = host;
        this.ordered = ConfigLayout.ordered(category, key);
        // Without given lines the rows start from the stored value.
        List<String> start = lines == null ? SettingsModel.lines(edits.value(id)) : lines;
        for (String line : start) {
            rows.add(new Row(line));
        }
        // written is set from the given lines before sync(), so they survive only if they join to
        // the stored value; otherwise sync() rebuilds the rows from the store.
        this.written = join(start);
        sync();
    }

    /**
     * Only records the top; row positions follow from it in place() on the next draw or click.
     */
    public void layout(int top) {
        this.top = top;
    }

    /** Everything this list needs below {@link #layout(int)} to draw it, so the screen can size the page. */
    public int height() {
        // Synced first so the height matches the stored value, not rows that are about to be
        // rebuilt.
        sync();
        int height = BAR;
        if (kind == ListLine.Kind.FAMILY) {
            if (menuOpen) height += menuFamilies().size() * MENU_ROW + 4;
            height += rows.isEmpty() ? ROW : chipLines() * (CHIP + CHIP_GAP);
        } else if (rows.isEmpty()) {
            height += ROW;
        } else {
            if (headed()) height += HEAD;
            height += rows.size() * ROW;
        }
        return height + 2;
    }

    /**
     * Blank rows are dropped and order is kept; this is also what pickers receive as the lines
     * already held.
     */
    public List<String> lines() {
        List<String> out = new ArrayList<String>();
        for (Row row : rows) {
            String line = row.line();
            if (!line.trim().isEmpty()) out.add(line);
        }
        return out;
    }

    /** Called whenever rows come or go, so the screen can lay the page out again. */
    private Runnable resized;

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void onResize(Runnable whenResized) {
        this.resized = whenResized;
    }

    public boolean focused() {
        return focusRow != null;
    }

    public void blur() {
        setFocus(null, 0);
    }

    /** How many rows currently hold a refused number. */
    public int refusals() {
        int count = 0;
        for (Row row : rows) {
            if (row.refused != null) count++;
        }
        return count;
    }

    ListLine.Kind kind() {
        return kind;
    }

    /**
     * Null and blank lines are skipped and the rest joined with newlines, so ["a", " ", "b"]
     * becomes "a\nb" and an all-blank list becomes "".
     */
    private static String join(List<String> lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            if (line == null || line.trim().isEmpty()) continue;
            if (out.length() > 0) out.append('\n');
            out.append(line);
        }
        return out.toString();
    }

    /** Rebuilds the rows when the stored value changed since this list last wrote it. */
    private void sync() {
        String now = edits.value(id);
        // An unset value counts as "", which equals what join() writes for an empty list.
        if (now == null) now = "";
        if (now.equals(written)) return;
        rows.clear();
        for (String line : SettingsModel.lines(now)) {
            rows.add(new Row(line));
        }
        written = now;
        focusRow = null;
        changedSize();
    }

    /**
     * Every row's line is collected and join() drops the blank ones; edits is only set when the
     * text really differs, but written is updated either way so the next sync() sees no outside
     * change.
     */
    private void write() {
        List<String> lines = new ArrayList<String>();
        for (Row row : rows) {
            lines.add(row.line());
        }
        String joined = join(lines);
        if (!joined.equals(edits.value(id))) edits.set(id, joined);
        written = joined;
    }

    private void changedSize() {
        if (resized != null) resized.run();
    }

    /** Judges a line against the host, caching the result by its text. */
    private NameStatus.Status judge(String text) {
        NameStatus.Status status = judged.get(text);
        if (status == null) {
            if (judged.size() > 512) judged.clear();
            // A line that makes parsing or the host lookup throw gets a blank line's status, and
            // that status is cached under the failing text.
            try {
                status = NameStatus.of(ListLine.parse(text, kind), host.lookup());
            } catch (RuntimeException hostile) {
                // a line that breaks parsing or lookup is judged as a blank one
                status = NameStatus.of(ListLine.parse("", kind), host.lookup());
            }
            judged.put(text, status);
        }
        return status;
    }

    /**
     * Maps a list kind to the picker its bar offers; any other kind gets null, which means no pick
     * button and an empty-list hint that adds a blank line.
     */
    static PickerList.Kind pickerOf(ListLine.Kind kind) {
        switch (kind) {
            case BLOCK:
            case BLOCK_OR_ORE:
            case SPRITE_PAIR:
                return PickerList.Kind.BLOCK;
            case BLOCK_NO_META:
                return PickerList.Kind.BLOCK_NO_META;
            case ITEM:
            case ITEM_OR_FLUID:
                return PickerList.Kind.ITEM;
            case MOB:
                return PickerList.Kind.MOB;
            case ENCHANT:
                return PickerList.Kind.ENCHANTMENT;
            case DIMENSION:
                return PickerList.Kind.DIMENSION;
            default:
                return null;
        }
    }

    /**
     * Label key for the bar's pick button; pickers without their own label fall back to the plain
     * add label.
     */
    static String addKey(PickerList.Kind picker) {
        switch (picker) {
            case BLOCK:
                return "pelnolor.config.own.addBlock";
            case BLOCK_NO_META:
                return "pelnolor.config.own.addBlock";
            case ITEM:
                return "pelnolor.config.own.addItem";
            case FLUID:
                return "pelnolor.config.own.addFluid";
            case MOB:
                return "pelnolor.config.own.addMob";
            case ENCHANTMENT:
                return "pelnolor.config.own.addEnchantment";
            case DIMENSION:
                return "pelnolor.config.own.addDimension";
            case SPRITE:
                return "pelnolor.config.own.pickTexture";
            default:
                return "pelnolor.config.own.add";
        }
    }

    /** The hint shown when the list is empty; dimension lists say whether names are written. */
    String hintKey() {
        switch (kind) {
            case BLOCK:
            case BLOCK_OR_ORE:
            case BLOCK_NO_META:
                return "pelnolor.config.own.hint.block";
            case SPRITE_PAIR:
                return "pelnolor.config.own.hint.texture";
            case ITEM:
            case ITEM_OR_FLUID:
                return "pelnolor.config.own.hint.item";
            case MOB:
                return "pelnolor.config.own.hint.mob";
            case ENCHANT:
                return "pelnolor.config.own.hint.enchantment";
            case DIMENSION:
                return host.lookup().writesDimensionNames()
                        ? "pelnolor.config.own.hint.dimension.named"
                        : "pelnolor.config.own.hint.dimension";
            case FAMILY:
                return "pelnolor.config.own.hint.family";
            case GRADE:
                return "pelnolor.config.own.hint.grade";
            default:
                return "pelnolor.config.own.hint.text";
        }
    }

    /**
     * Pair and grade lists are the ones with column titles above their rows.
     */
    private boolean headed() {
        return kind == ListLine.Kind.SPRITE_PAIR || kind == ListLine.Kind.GRADE;
    }

    /**
     * Chooses which picker's entries feed the suggestions of the focused box, or null for none: a
     * pair's first box suggests blocks and its second textures, a grade only its ore box, a mob
     * list only its name box.
     */
    private PickerList.Kind suggestedFrom(Row row, int box) {
        if (kind == ListLine.Kind.SPRITE_PAIR) {
            return box == 0 ? PickerList.Kind.BLOCK : PickerList.Kind.SPRITE;
        }
        if (kind == ListLine.Kind.GRADE) {
            return box == 1 ? PickerList.Kind.ORE : null;
        }
        if (kind == ListLine.Kind.MOB && box != 0) return null;
        if (kind == ListLine.Kind.ITEM_OR_FLUID) {
            // A case-insensitive prefix test on the trimmed text, so "Fluid:water" suggests fluids
            // and anything else suggests items.
            return row.box.text().trim().regionMatches(true, 0, "fluid:", 0, 6)
                    ? PickerList.Kind.FLUID : PickerList.Kind.ITEM;
        }
        if (kind == ListLine.Kind.TEXT) {
            // the only free-text list with suggestions: loot pool names
            return "loot.wayfarerCategories".equals(id) ? PickerList.Kind.POOL : null;
        }
        return pickerOf(kind);
    }

    /** Everything a list needs from the screen around it. */
    interface Host {
        NameStatus.Lookup lookup();

        Object picture(ListLine line, NameStatus.Status status);

        String name(ListLine line, NameStatus.Status status);

        Object sprite(String texture);

        Object family(String key);

        List<PickerList.Entry> entries(PickerList.Kind kind);

        /**
         * Opens a picker with the lines already held; ListRows passes add(), or a setter for one
         * box, as chosen.
         */
        void pick(PickerList.Kind picker, Collection<String> held, Consumer<String> chosen);

        String clipboard();

        void clipboard(String line);

        /**
         * Read for the note timer and passed to box drawing, so it must use the same unit as
         * NOTE_MILLIS.
         */
        long now();

        boolean ctrl();

        boolean shift();

        boolean alt();
    }

    /**
     * One line being edited, split into one, two or four boxes depending on the list kind. Mob numbers
     * and grade uses and reach are checked as they are typed; a refused number keeps the last good one.
     */
    final class Row {

        /**
         * The stored line, never null; line() returns it until the row is marked dirty.
         */
        private final String original;
        private boolean dirty;
        /**
         * box always exists; second exists for pair, mob and grade rows; third and fourth only for
         * grade rows.
         */
        final LineBox box;
        final LineBox second;
        final LineBox third;
        final LineBox fourth;
        /**
         * Last accepted values of the number boxes; typedLine() builds from these, so a refused
         * number never reaches the saved line.
         */
        private String goodNumber;
        private String goodUses;
        private String goodReach;
        /** The key of the refusal this row's number boxes show, or null. */
        String refused;
        /** The bound that refusal names. */
        String refusedBound;
        /**
         * Set by place() before each draw and click.
         */
        int top;

        Row(String line) {
            this.original = line == null ? "" : line;
            switch (kind) {
                case SPRITE_PAIR: {
                    // Splits at the first '=': "stone = foo:bar" gives "stone" and "foo:bar"; a
                    // line without '=' goes trimmed into the first box and leaves the second
                    // empty.
                    int split = original.indexOf('=');
                    box = new LineBox(split < 0 ? original.trim() : original.substring(0, split).trim());
                    second = new LineBox(split < 0 ? "" : original.substring(split + 1).trim());
                    third = null;
                    fourth = null;
                    break;
                }
                case MOB:
                    box = new LineBox(MobRows.nameOf(original));
                    second = new LineBox(MobRows.numberOf(original));
                    third = null;
                    fourth = null;
                    goodNumber = second.text();
                    break;
                case GRADE: {
                    // The -1 limit keeps trailing empty parts; "iron:ore:3:5:x" fills the boxes
                    // with "iron", "ore", "3" and "5:x", since parts after the fourth are joined
                    // back into the last box with ':'.
                    String[] parts = original.trim().split(":", -1);
                    // split always returns at least one part, so parts[0] exists even for an empty
                    // line.
                    box = new LineBox(parts[0].trim());
                    second = new LineBox(parts.length > 1 ? parts[1].trim() : "");
                    third = new LineBox(parts.length > 2 ? parts[2].trim() : "");
                    StringBuilder rest = new StringBuilder();
                    for (int i = 3; i < parts.length; i++) {
                        if (i > 3) rest.append(':');
                        rest.append(parts[i].trim());
                    }
                    fourth = new LineBox(rest.toString());
                    // The stored numbers are taken as accepted without being checked.
                    goodUses = third.text();
                    goodReach = fourth.text();
                    break;
                }
                default:
                    // Every other kind keeps the whole line, untrimmed, in one box.
                    box = new LineBox(original);
                    second = null;
                    third = null;
                    fourth = null;
                    break;
            }
        }

        /**
         * Returns null for an index outside 0 to 3 and for boxes this kind of row does not have.
         */
        LineBox box(int at) {
            switch (at) {
                case 0:
                    return box;
                case 1:
                    return second;
                case 2:
                    return third;
                case 3:
                    return fourth;
                default:
                    return null;
            }
        }

        /**
         * Grade rows give 4 and pair and mob rows 2; stepFocus and mouseClicked rely on boxes
         * below this count being non-null.
         */
        int boxes() {
            return fourth != null ? 4 : second != null ? 2 : 1;
        }

        /** Untouched pair, grade and mob lines are judged as stored; everything else as typed. */
        String judgedText() {
            // Before any edit, these three kinds are judged on the stored text rather than a line
            // rebuilt from the boxes, so an untouched line is judged as it was read.
            return !dirty && (kind == ListLine.Kind.SPRITE_PAIR || kind == ListLine.Kind.GRADE
                    || kind == ListLine.Kind.MOB) ? original : typedLine();
        }

        /**
         * A pair with both halves blank becomes "", which join() then leaves out; a mob line uses
         * the last accepted number, and a grade line passes null for an empty reach.
         */
        private String typedLine() {
            switch (kind) {
                case SPRITE_PAIR:
                    if (box.text().trim().isEmpty() && second.text().trim().isEmpty()) return "";
                    return ListLine.pair(box.text().trim(), second.text().trim());
                case MOB:
                    return MobRows.line(box.text(), goodNumber);
                case GRADE: {
                    boolean blank = box.text().trim().isEmpty() && second.text().trim().isEmpty()
                            && goodUses.trim().isEmpty() && goodReach.trim().isEmpty();
                    if (blank) return "";
                    return ListLine.grade(box.text().trim(), second.text().trim(), goodUses.trim(),
                            goodReach.trim().isEmpty() ? null : goodReach.trim());
                }
                default:
                    return box.text();
            }
        }

        /** What this line saves as: the original untouched until you touch it, then what you typed. */
        String line() {
            if (!dirty) return original;
            String typed = typedLine();
            if (kind == ListLine.Kind.DIMENSION) {
                // a dimension the host resolves is saved in the form it is written as
                NameStatus.Status status = judge(typed);
                // When the host resolves a typed dimension, the saved form is status.writtenAs in
                // place of the text typed.
                if (status.writtenAs != null) return status.writtenAs.toString();
            }
            return typed;
        }

        /**
         * Only number boxes are checked: box 1 of a mob row, and boxes 2 and 3 of a grade row; a
         * good value replaces the remembered one, a refused one leaves it and sets refused and
         * refusedBound for the tooltip.
         */
        void edited(int at) {
            dirty = true;
            if (kind == ListLine.Kind.MOB && at == 1) {
                NumberWords.Refusal number = refusalOf(second.text(), 'D', "0");
                refused = number == null ? null : number.key;
                refusedBound = number == null ? null : number.arg;
                if (refused == null) goodNumber = second.text().trim();
            } else if (kind == ListLine.Kind.GRADE && (at == 2 || at == 3)) {
                NumberWords.Refusal uses = refusalOf(third.text(), 'I', "1");
                // An empty reach is accepted without a check, since the grade line then carries no
                // reach.
                NumberWords.Refusal reach = fourth.text().trim().isEmpty() ? null : refusalOf(fourth.text(), 'I', "0");
                if (uses == null) goodUses = third.text().trim();
                if (reach == null) goodReach = fourth.text().trim();
                // When both grade numbers are refused, the uses refusal is the one shown.
                NumberWords.Refusal shown = uses != null ? uses : reach;
                refused = shown == null ? null : shown.key;
                refusedBound = shown == null ? null : shown.arg;
            }
            colors();
        }

        /**
         * Grade colours are worked out from the box texts on each call, while the mob number box
         * follows the stored refusal.
         */
        void colors() {
            if (second != null && kind == ListLine.Kind.MOB) second.color(refused != null ? 0xFFFF5555 : 0xFFDED5C1);
            if (third != null) {
                third.color(refusalOf(third.text(), 'I', "1") != null ? 0xFFFF5555 : 0xFFDED5C1);
                fourth.color(!fourth.text().trim().isEmpty() && refusalOf(fourth.text(), 'I', "0") != null
                        ? 0xFFFF5555 : 0xFFDED5C1);
            }
        }
    }

    /**
     * Null means the text is accepted; otherwise the refusal carries a message key and a bound.
     */
    private static NumberWords.Refusal refusalOf(String text, char kindOfNumber, String least) {
        return NumberWords.check(text, kindOfNumber, least, null);
    }

    /**
     * The title strip is only added when rows exist, matching height(), where an empty list shows
     * its hint with no titles.
     */
    private int rowsTop() {
        return top + BAR + (headed() && !rows.isEmpty() ? HEAD : 0);
    }

    /** Sets each row's top, one {@link #ROW} apart from {@link #rowsTop()}. */
    private void place() {
        int y = rowsTop();
        for (Row row : rows) {
            row.top = y;
            y += ROW;
        }
    }

    /**
     * A narrow list still gets one chip per line: with width 100, (100 - 8 + 4) / 104 is 0 and max
     * lifts it to 1.
     */
    private int chipsPerLine() {
        return Math.max(1, (width - 8 + CHIP_GAP) / (CHIP_WIDTH + CHIP_GAP));
    }

    /**
     * Rounds up, so seven chips at three per line take (7 + 2) / 3 = 3 lines; it is at least 1
     * even with no chips.
     */
    private int chipLines() {
        return Math.max(1, (rows.size() + chipsPerLine() - 1) / chipsPerLine());
    }

    /**
     * An open family menu pushes the chips down by its own height.
     */
    private int chipsTop() {
        return top + BAR + (menuOpen ? menuFamilies().size() * MENU_ROW + 4 : 0);
    }

    private Rect chip(int index) {
        int per = chipsPerLine();
        int x = left + 4 + index % per * (CHIP_WIDTH + CHIP_GAP);
        int y = chipsTop() + index / per * (CHIP + CHIP_GAP) + 2;
        return Rect.sized(x, y, CHIP_WIDTH, CHIP);
    }

    /**
     * An 8 by 8 spot 12 pixels in from the chip's right edge; draw and click both use it, so they
     * agree on where the cross is.
     */
    private static Rect chipCross(Rect chip) {
        return Rect.sized(chip.x1 - 12, chip.y0 + 6, 8, 8);
    }

    /**
     * Families not yet held, compared trimmed and without case; height(), drawFamilies() and
     * familyClicked() all walk this same list, so their row positions agree.
     */
    private List<String> menuFamilies() {
        List<String> out = new ArrayList<String>();
        for (String family : NameStatus.FAMILIES) {
            boolean held = false;
            for (Row row : rows) {
                if (row.box.text().trim().equalsIgnoreCase(family)) held = true;
            }
            if (!held) out.add(family);
        }
        return out;
    }

    /**
     * The clickable strip shown in place of rows when the list is empty.
     */
    private Rect hintRow() {
        return Rect.sized(left, top + BAR, width, ROW);
    }

    /**
     * A bar button recorded while drawing, with its action string for barPressed() and an optional
     * tooltip key.
     */
    private static final class Button {
        final Rect at;
        final String action;
        final String tip;

        Button(Rect at, String action, String tip) {
            this.at = at;
            this.action = action;
            this.tip = tip;
        }
    }

    /**
     * Each entry is {action, label key, tooltip key or null}; family lists get only the menu
     * toggle, others get a blank-line button, then their picker, and item-or-fluid lists also a
     * fluid picker.
     */
    private List<String[]> barActions() {
        List<String[]> out = new ArrayList<String[]>();
        if (kind == ListLine.Kind.FAMILY) {
            out.add(new String[] { "menu", "pelnolor.config.own.chips.add", "pelnolor.config.own.chips.tip" });
            return out;
        }
        out.add(new String[] { "line", "pelnolor.config.own.add", null });
        PickerList.Kind picker = pickerOf(kind);
        if (picker != null) {
            out.add(new String[] { "pick:" + picker.name(), addKey(picker), pickWords(picker) });
        }
        if (kind == ListLine.Kind.ITEM_OR_FLUID) {
            // fluids get a picker of their own next to the item one
            out.add(new String[] { "pick:" + PickerList.Kind.FLUID.name(),
                    "pelnolor.config.own.addFluid", "pelnolor.config.own.pickFluid" });
        }
        return out;
    }

    /**
     * Tooltip keys for pick buttons; null for other pickers means the button gets no tooltip.
     */
    static String pickWords(PickerList.Kind picker) {
        switch (picker) {
            case BLOCK:
                return "pelnolor.config.own.pickBlock";
            case BLOCK_NO_META:
                return "pelnolor.config.own.pickBlock";
            case ITEM:
                return "pelnolor.config.own.pickItem";
            case FLUID:
                return "pelnolor.config.own.pickFluid";
            case MOB:
                return "pelnolor.config.own.pickMob";
            case ENCHANTMENT:
                return "pelnolor.config.own.pickEnchantment";
            case DIMENSION:
                return "pelnolor.config.own.pickDimension";
            case SPRITE:
                return "pelnolor.config.own.pickTexture";
            default:
                return null;
        }
    }

    public void draw(Canvas canvas, int mouseX, int mouseY) {
        // sync() then place() run first so rows are drawn where clicks will look for them.
        seen = canvas; // kept so a click can place the caret with this canvas's text widths
        sync();
        place();
        long now = host.now();
        List<String> hover = new ArrayList<String>();
        // Tooltips are collected while drawing and shown last, so they sit above everything this
        // list drew.
        int[] hoverAt = new int[] { mouseX, mouseY };

        drawBar(canvas, mouseX, mouseY, now, hover);
        if (kind == ListLine.Kind.FAMILY) {
            drawFamilies(canvas, mouseX, mouseY, hover);
        } else if (rows.isEmpty()) {
            drawHint(canvas, mouseX, mouseY);
        } else {
            if (headed()) drawHeads(canvas);
            for (int i = 0; i < rows.size(); i++) {
                Row row = rows.get(i);
                // Rows wholly outside the visible span are skipped; before visible() is called the
                // span is unbounded and every row is drawn.
                if (row.top + ROW < visibleTop || row.top > visibleBottom) continue;
                if (kind == ListLine.Kind.SPRITE_PAIR) {
                    drawPair(canvas, row, mouseX, mouseY, now, hover);
                } else if (kind == ListLine.Kind.GRADE) {
                    drawGrade(canvas, row, mouseX, mouseY, now, hover);
                } else {
                    drawRow(canvas, row, mouseX, mouseY, now, hover);
                }
            }
            // The drop marker sits at the top of the row slot the dragged row would take: y =
            // rowsTop() + dragTo * ROW.
            if (dragging != null && dragTo >= 0) {
                int y = rowsTop() + dragTo * ROW;
                canvas.fill(left, y - 1, left + width, y + 1, 0xFFF0C460);
            }
        }
        // Suggestions are drawn after the rows so they lie over them, at least 200 wide.
        if (focusRow != null) {
            LineBox box = focusRow.box(focusBox);
            if (box != null && box.at != null) {
                // kept inside the visible span; before visible() is called, near the list itself
                suggestions.draw(canvas, box.at, Math.max(box.at.width(), 200),
                        visibleTop == Integer.MIN_VALUE ? top : visibleTop,
                        visibleBottom == Integer.MAX_VALUE ? top + height() + 300 : visibleBottom,
                        mouseX, mouseY);
            }
        }
        // No row tooltip is shown while the pointer is over the suggestions.
        if (!hover.isEmpty() && !suggestions.holds(mouseX, mouseY)) {
            canvas.hover(hover, hoverAt[0], hoverAt[1]);
        }
    }

    /** The part of the page that is on screen, so rows outside it are not drawn. */
    public void visible(int fromY, int toY) {
        this.visibleTop = fromY;
        this.visibleBottom = toY;
    }

    /**
     * Unbounded until visible() is called.
     */
    private int visibleTop = Integer.MIN_VALUE;
    private int visibleBottom = Integer.MAX_VALUE;

    /**
     * Buttons from barActions() run left to right 4 apart, paste and copy run leftwards from the
     * right edge, and the paste note uses the gap between.
     */
    private void drawBar(Canvas canvas, int mouseX, int mouseY, long now, List<String> hover) {
        buttons.clear();
        int x = left;
        int y = top + 2;
        for (String[] action : barActions()) {
            String label = canvas.words(action[1]);
            Rect at = Rect.sized(x, y, canvas.width(label) + 12, 20);
            buttons.add(new Button(at, action[0], action[2]));
            wordButton(canvas, at, label, mouseX, mouseY);
            if (action[2] != null && at.contains(mouseX, mouseY)) hover.add(canvas.words(action[2]));
            x = at.x1 + 4;
        }
        int right = left + width;
        String[][] edges = new String[][] {
                { "paste", "pelnolor.config.own.paste", "pelnolor.config.own.paste.tip" },
                { "copy", "pelnolor.config.own.copy", "pelnolor.config.own.copy.tip" } };
        for (String[] action : edges) {
            String label = canvas.words(action[1]);
            // Paste is placed first, so it takes the far right and copy sits to its left.
            Rect at = Rect.sized(right - canvas.width(label) - 12, y, canvas.width(label) + 12, 20);
            // Copy is dropped first when room runs out; if even paste would overlap, neither is
            // shown.
            if (at.x0 < x) break; // a narrow column shows the buttons it can show rather than piling them up
            buttons.add(new Button(at, action[0], action[2]));
            wordButton(canvas, at, label, mouseX, mouseY);
            if (at.contains(mouseX, mouseY)) hover.add(canvas.words(action[2]));
            right = at.x0 - 4;
        }
        // The note shows for NOTE_MILLIS after a paste, and only when more than 8 pixels are free
        // between the two groups.
        if (note != null && now - noteAt < NOTE_MILLIS && right - x > 8) {
            canvas.text(canvas.trim(noteWords(canvas), right - x - 4), x + 2, y + 6, 0xFFF0C460, true);
        }
    }

    private static void wordButton(Canvas canvas, Rect at, String label, int mouseX, int mouseY) {
        boolean under = at.contains(mouseX, mouseY);
        canvas.fill(at.x0, at.y0, at.x1, at.y1, under ? 0xFF302115 : 0xFF271A11);
        Canvas.frame(canvas, at.x0, at.y0, at.x1, at.y1, under ? 0xFFF0C460 : 0xFF664F2A);
        canvas.text(label, at.x0 + 6, at.y0 + 6, under ? 0xFFF0C460 : 0xFFFCF8F0, true);
    }

    /**
     * The whole strip lights under the pointer, matching the area mouseClicked hands to
     * hintPressed().
     */
    private void drawHint(Canvas canvas, int mouseX, int mouseY) {
        Rect at = hintRow();
        boolean under = at.contains(mouseX, mouseY);
        if (under) canvas.fill(at.x0, at.y0, at.x1, at.y1, 0xFF302115);
        canvas.fill(at.x0 + 8, at.y0 + 5, at.x0 + 28, at.y0 + 25, 0xFF302115);
        canvas.icon("add", at.x0 + 10, at.y0 + 7);
        canvas.text(canvas.trim(canvas.words(hintKey()), width - 40),
                at.x0 + 32, at.y0 + 11, under ? 0xFFF0C460 : 0xFFDED5C1, true);
        canvas.fill(at.x0, at.y1 - 1, at.x1, at.y1, 0xFF664F2A);
    }

    /**
     * Pair titles sit over the block and texture halves; grade titles use columns 0, 1, 3 and 4 of
     * gradeColumns(), index 2 being only the ore box's right edge.
     */
    private void drawHeads(Canvas canvas) {
        int y = top + BAR + 2;
        if (kind == ListLine.Kind.SPRITE_PAIR) {
            canvas.text(canvas.words("pelnolor.config.own.texture.block"), left + 32, y, 0xFFF0C460, 0.75F);
            canvas.text(canvas.words("pelnolor.config.own.texture.shows"), pairMid() + 32, y, 0xFFF0C460, 0.75F);
        } else {
            int[] at = gradeColumns();
            canvas.text(canvas.words("pelnolor.config.own.grade.name"), at[0], y, 0xFFF0C460, 0.75F);
            canvas.text(canvas.words("pelnolor.config.own.grade.ore"), at[1], y, 0xFFF0C460, 0.75F);
            canvas.text(canvas.words("pelnolor.config.own.grade.uses"), at[3], y, 0xFFF0C460, 0.75F);
            canvas.text(canvas.words("pelnolor.config.own.grade.reach"), at[4], y, 0xFFF0C460, 0.75F);
        }
        canvas.fill(left, top + BAR + HEAD - 2, left + width, top + BAR + HEAD - 1, 0xFF614C27);
    }

    /**
     * The 6 by 12 hover area here is the same one mouseClicked uses to start a drag.
     */
    private void drawHandle(Canvas canvas, Row row, int mouseX, int mouseY, List<String> hover) {
        if (!ordered) return;
        canvas.icon("drag", left - 5, row.top + 7);
        if (Rect.sized(left, row.top + 9, 6, 12).contains(mouseX, mouseY)) {
            hover.add(canvas.words("pelnolor.config.own.drag.tip"));
        }
    }

    private void drawRemove(Canvas canvas, Row row, int mouseX, int mouseY, List<String> hover) {
        Rect at = removeOf(row);
        canvas.icon("remove", at.x0 - 1, at.y0 - 1);
        if (at.contains(mouseX, mouseY)) hover.add(canvas.words("pelnolor.config.own.remove.tip"));
    }

    /** Where a row's remove icon sits, at its right end. */
    private Rect removeOf(Row row) {
        return Rect.sized(left + width - 18, row.top + 8, 14, 14);
    }

    /**
     * Draws a 20 by 20 well and clips the picture to it; a null picture leaves the well empty.
     */
    private static void frame(Canvas canvas, int x, int y, Object picture) {
        canvas.fill(x, y, x + 20, y + 20, 0xFF302115);
        if (picture == null) return;
        canvas.pushClip(x, y, x + 20, y + 20);
        canvas.picture(picture, x + 2, y + 2);
        canvas.popClip();
    }

    /**
     * Only the focused box shows the suggestion ghost.
     */
    private String ghostFor(Row row, int box) {
        return row == focusRow && box == focusBox ? suggestions.ghost() : null;
    }

    /**
     * Draws one-box and mob rows: the line is judged, the status words or a 16-pixel warning fix
     * the status width, and SettingsGeometry splits the row into frame, name, edit box, number and
     * status areas.
     */
    private void drawRow(Canvas canvas, Row row, int mouseX, int mouseY, long now, List<String> hover) {
        String text = row.judgedText();
        NameStatus.Status status = judge(text);
        ListLine line = ListLine.parse(text, kind);
        boolean red = status.red();
        boolean number = kind == ListLine.Kind.MOB;
        String said = statusWords(canvas, status, line);
        int statusWidth = red ? 16 : said == null ? 0 : canvas.width(said);
        SettingsGeometry.PictureRow at = SettingsGeometry.pictureRow(left, row.top, width, number, statusWidth);

        drawHandle(canvas, row, mouseX, mouseY, hover);
        // Free-text rows skip the picture frame, so their name and box start at left + 8.
        boolean pictured = kind != ListLine.Kind.TEXT; // a free-text list has nothing to picture, and nothing to fill
        if (pictured) {
            frame(canvas, at.frame.x0, at.frame.y0,
                    !red && !line.blank ? host.picture(line, status) : null);
            if (status.state == NameStatus.State.WILDCARD) {
                canvas.icon("every", at.badge.x0, at.badge.y0);
            }
        }

        int nameLeft = pictured ? at.name.x0 : left + 8;
        if (!line.blank) {
            String name;
            int color;
            // An unreadable line is shown as typed in red, a line not found here shows the
            // not-here words in red, anything else shows its display name.
            if (status.state == NameStatus.State.BAD_LINE) {
                // a line that cannot be read is shown as it was typed
                name = text.trim();
                color = 0xFFFF5555;
            } else if (red) {
                name = canvas.words("pelnolor.config.own.status.notHere");
                color = 0xFFFF5555;
            } else {
                name = displayName(canvas, line, status);
                color = 0xFFFCF8F0;
            }
            if (name != null) {
                String shown = canvas.trim(name, at.name.x1 - nameLeft);
                canvas.text(shown, nameLeft, at.name.y0, color, true);
                // The written-as form is drawn at 0.75 scale, so the room is divided by 0.75
                // before trimming: 30 free pixels allow 40 units of unscaled text.
                if (status.writtenAs != null) {
                    // the written-as form, small, after the name
                    String byName = canvas.words("pelnolor.config.own.dimension.byName", status.writtenAs);
                    int x = nameLeft + canvas.width(shown) + 6;
                    if (x < at.name.x1) {
                        canvas.text(canvas.trim(byName, (int) ((at.name.x1 - x) / 0.75F)),
                                x, at.name.y0 + 1, 0xFF9A8F7A, 0.75F);
                    }
                }
            }
            if (red) {
                canvas.icon("warning", at.status.x1 - 16, row.top + 7);
                // The reason tooltip shows over the warning icon and also over the 10-pixel-high
                // name strip.
                if (Rect.sized(at.status.x1 - 16, row.top + 7, 16, 16).contains(mouseX, mouseY)
                        || Rect.sized(nameLeft, at.name.y0, Math.max(1, at.name.x1 - nameLeft), 10)
                                .contains(mouseX, mouseY)) {
                    hover.add(reason(canvas, status));
                }
            } else if (said != null) {
                canvas.text(said, at.status.x1 - canvas.width(said), at.status.y0, 0xFFDED5C1, true);
            }
        }

        Rect box = new Rect(nameLeft, at.editBox.y0, at.editBox.x1, at.editBox.y1);
        row.box.color(red ? 0xFFFF5555 : 0xFFDED5C1);
        row.box.draw(canvas, box, ghostFor(row, 0), now);
        // Only mob rows have a number box; its tooltip gives the refusal with its bound, or the
        // plain explanation when the number is accepted.
        if (number) {
            row.second.draw(canvas, at.number, null, now);
            if (at.number.contains(mouseX, mouseY)) {
                hover.add(row.refused != null ? canvas.words(row.refused, row.refusedBound)
                        : canvas.words("pelnolor.config.own.mobNumber"));
            }
        }
        drawRemove(canvas, row, mouseX, mouseY, hover);
        canvas.fill(at.rule.x0, at.rule.y0, at.rule.x1, at.rule.y1, 0xFF664F2A);
    }

    /**
     * PLAIN gives null so no name is drawn; other states not listed ask the host and fall back to
     * the line's id.
     */
    private String displayName(Canvas canvas, ListLine line, NameStatus.Status status) {
        switch (status.state) {
            case ANY_MOB:
                return canvas.words("pelnolor.config.own.status.anyMob");
            case ENCHANTMENTS: {
                StringBuilder out = new StringBuilder();
                for (String one : status.names) {
                    if (out.length() > 0) out.append(", ");
                    out.append(one);
                }
                return out.toString();
            }
            case ORE_GROUP:
            case TAG:
                return line.ore;
            case DIMENSION:
                return status.dimensionName;
            case PLAIN:
                return null;
            default: {
                String name = host.name(line, status);
                return name != null ? name : line.id;
            }
        }
    }

    /**
     * Red and any-mob statuses show no words; a dimension shows its number as typed or as written,
     * and counted states pass the count only when it is not 1.
     */
    private static String statusWords(Canvas canvas, NameStatus.Status status, ListLine line) {
        if (status.red() || status.state == NameStatus.State.ANY_MOB) return null;
        if (status.state == NameStatus.State.DIMENSION) {
            // the dimension's number, as typed or as it is written
            Integer number = line.dimension != null ? line.dimension : status.writtenAs;
            return number == null ? null : number.toString();
        }
        String key = status.statusKey();
        if (key == null) return null;
        if (status.state == NameStatus.State.ORE_GROUP || status.state == NameStatus.State.TAG) {
            return status.count == 1 ? canvas.words(key) : canvas.words(key, status.count);
        }
        if (status.state == NameStatus.State.ENCHANTMENTS) {
            return status.names.size() == 1
                    ? canvas.words(key)
                    : canvas.words(key, status.names.size());
        }
        return canvas.words(key);
    }

    /**
     * A status without a reason key gives an empty tooltip.
     */
    private static String reason(Canvas canvas, NameStatus.Status status) {
        String key = status.reasonKey();
        if (key == null) return "";
        return status.reasonArg != null ? canvas.words(key, status.reasonArg) : canvas.words(key);
    }

    /**
     * Splits a pair row in two after keeping room for the remove icon: left 10 and width 322 give
     * 10 + 150 = 160.
     */
    private int pairMid() {
        return left + (width - 22) / 2;
    }

    /**
     * The block half is judged as a plain block, apart from the cache, and the texture half is
     * checked with the host lookup; a blank block gets no picture or name but is not coloured red.
     */
    private void drawPair(Canvas canvas, Row row, int mouseX, int mouseY, long now, List<String> hover) {
        int y = row.top;
        int mid = pairMid();

        String block = row.box.text().trim();
        ListLine blockLine = ListLine.parse(block, ListLine.Kind.BLOCK);
        NameStatus.Status blockStatus = judgeBlock(block);
        boolean blockRed = blockStatus.red() || blockLine.blank;
        drawHandle(canvas, row, mouseX, mouseY, hover);
        frame(canvas, left + 8, y + 5, blockRed ? null : host.picture(blockLine, blockStatus));
        String blockName = blockLine.blank ? null
                : blockRed ? canvas.words("pelnolor.config.own.status.notHere") : host.name(blockLine, blockStatus);
        if (blockName != null) {
            canvas.text(canvas.trim(blockName, mid - 22 - (left + 32)), left + 32, y + 3,
                    blockRed ? 0xFFFF5555 : 0xFFFCF8F0, true);
        }
        if (blockRed && !blockLine.blank && Rect.sized(left + 32, y + 3, mid - 22 - (left + 32), 10)
                .contains(mouseX, mouseY)) {
            hover.add(reason(canvas, blockStatus));
        }
        row.box.color(blockRed && !blockLine.blank ? 0xFFFF5555 : 0xFFDED5C1);
        row.box.draw(canvas, new Rect(left + 32, y + 14, mid - 22, y + 26), ghostFor(row, 0), now);
        // The pick icons sit at mid - 20 and at left + width - 40, the same spots mouseClicked
        // tests before opening the block or texture picker.
        pickIcon(canvas, mid - 20, y, mouseX, mouseY, hover, "pelnolor.config.own.pickBlock");

        String texture = row.second.text().trim();
        boolean textureKnown = !texture.isEmpty() && spriteKnown(texture);
        frame(canvas, mid + 4, y + 5, textureKnown ? host.sprite(texture) : null);
        int textLeft = mid + 28;
        // Leaves 22 pixels for the remove icon and 20 for the texture pick icon.
        int textRight = left + width - 22 - 20;
        if (!texture.isEmpty()) {
            canvas.text(canvas.trim(textureKnown ? texture : canvas.words("pelnolor.config.own.status.notHere"),
                    textRight - textLeft), textLeft, y + 3, textureKnown ? 0xFFFCF8F0 : 0xFFFF5555, true);
            if (!textureKnown && Rect.sized(textLeft, y + 3, textRight - textLeft, 10).contains(mouseX, mouseY)) {
                hover.add(canvas.words("pelnolor.config.own.status.unknownSprite"));
            }
        }
        row.second.color(!texture.isEmpty() && !textureKnown ? 0xFFFF5555 : 0xFFDED5C1);
        row.second.draw(canvas, new Rect(textLeft, y + 14, textRight, y + 26), ghostFor(row, 1), now);
        pickIcon(canvas, textRight + 2, y, mouseX, mouseY, hover, "pelnolor.config.own.pickTexture");

        drawRemove(canvas, row, mouseX, mouseY, hover);
        canvas.fill(left, y + ROW - 1, left + width, y + ROW, 0xFF664F2A);
    }

    /**
     * Not cached; a block that makes parsing or lookup throw is judged as blank.
     */
    private NameStatus.Status judgeBlock(String block) {
        try {
            return NameStatus.of(ListLine.parse(block, ListLine.Kind.BLOCK), host.lookup());
        } catch (RuntimeException hostile) {
            return NameStatus.of(ListLine.parse("", ListLine.Kind.BLOCK), host.lookup());
        }
    }

    /** A texture the host does not know, or cannot check, counts as unknown. */
    private boolean spriteKnown(String texture) {
        try {
            return host.lookup().sprite(texture);
        } catch (RuntimeException hostile) {
            return false;
        }
    }

    private static void pickIcon(Canvas canvas, int x, int rowTop, int mouseX, int mouseY,
            List<String> hover, String words) {
        canvas.icon("pick", x, rowTop + 7);
        if (Rect.sized(x, rowTop + 7, 16, 16).contains(mouseX, mouseY)) hover.add(canvas.words(words));
    }

    /** {@code [name x, ore x, ore right, uses x, reach x]}, derived from the list's width. */
    private int[] gradeColumns() {
        int reach = left + width - 22 - 44;
        int uses = reach - 4 - 44;
        int room = uses - 4 - (left + 32);
        int name = left + 32;
        int ore = name + room * 2 / 5;
        return new int[] { name, ore, uses - 4, uses, reach };
    }

    /**
     * A blank grade line is never red; a red one shows the not-here words with a warning icon just
     * left of the uses column.
     */
    private void drawGrade(Canvas canvas, Row row, int mouseX, int mouseY, long now, List<String> hover) {
        int y = row.top;
        String text = row.judgedText();
        NameStatus.Status status = judge(text);
        ListLine line = ListLine.parse(text, kind);
        boolean red = status.red() && !line.blank;
        int[] at = gradeColumns();

        drawHandle(canvas, row, mouseX, mouseY, hover);
        frame(canvas, left + 8, y + 5, !red && !line.blank ? host.picture(line, status) : null);
        if (red) {
            canvas.text(canvas.words("pelnolor.config.own.status.notHere"), at[0], y + 3, 0xFFFF5555, true);
            canvas.icon("warning", at[3] - 20, y + 2);
            if (Rect.sized(at[0], y + 3, at[3] - at[0], 10).contains(mouseX, mouseY)) {
                hover.add(reason(canvas, status));
            }
        } else if (!line.blank) {
            String name = host.name(line, status);
            if (name != null) canvas.text(canvas.trim(name, at[3] - at[0] - 4), at[0], y + 3, 0xFFFCF8F0, true);
        }

        // The name box ends 4 short of the ore column, the ore box ends at index 2, and uses and
        // reach are 44 wide each.
        row.box.draw(canvas, new Rect(at[0], y + 14, at[1] - 4, y + 26), ghostFor(row, 0), now);
        row.second.color(red ? 0xFFFF5555 : 0xFFDED5C1);
        row.second.draw(canvas, new Rect(at[1], y + 14, at[2], y + 26), ghostFor(row, 1), now);
        row.third.draw(canvas, new Rect(at[3], y + 14, at[3] + 44, y + 26), null, now);
        row.fourth.draw(canvas, new Rect(at[4], y + 14, at[4] + 44, y + 26), null, now);
        // The refusal tooltip spans both number boxes, whichever one was refused.
        if (row.refused != null && Rect.sized(at[3], y + 14, at[4] + 44 - at[3], 12).contains(mouseX, mouseY)) {
            hover.add(canvas.words(row.refused, row.refusedBound));
        }

        drawRemove(canvas, row, mouseX, mouseY, hover);
        canvas.fill(left, y + ROW - 1, left + width, y + ROW, 0xFF664F2A);
    }

    /**
     * Draws the open menu first, then either the empty hint or one chip per row, judged by the
     * chip's trimmed text.
     */
    private void drawFamilies(Canvas canvas, int mouseX, int mouseY, List<String> hover) {
        if (menuOpen) {
            int y = top + BAR;
            for (String family : menuFamilies()) {
                Rect at = Rect.sized(left + 4, y, Math.min(width - 8, 160), MENU_ROW);
                boolean under = at.contains(mouseX, mouseY);
                canvas.fill(at.x0, at.y0, at.x1, at.y1, under ? 0xFF302115 : 0xFF271A11);
                canvas.picture(host.family(family), at.x0, at.y0);
                canvas.text(familyName(canvas, family), at.x0 + 20, at.y0 + 4,
                        under ? 0xFFF0C460 : 0xFFFCF8F0, true);
                y += MENU_ROW;
            }
        }
        // The empty hint sits at chipsTop(), below the menu when it is open, and nothing else is
        // drawn.
        if (rows.isEmpty()) {
            // the same add hint the other lists show, below the menu when it is open
            Rect at = Rect.sized(left, chipsTop(), width, ROW);
            canvas.fill(at.x0 + 8, at.y0 + 5, at.x0 + 28, at.y0 + 25, 0xFF302115);
            canvas.icon("add", at.x0 + 10, at.y0 + 7);
            canvas.text(canvas.trim(canvas.words(hintKey()), width - 40),
                    at.x0 + 32, at.y0 + 11, 0xFFDED5C1, true);
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            Rect at = chip(i);
            String key = row.box.text().trim();
            NameStatus.Status status = judge(key);
            boolean red = status.red();
            // A chip lights while it is being dragged or under the pointer.
            boolean lit = row == dragging || at.contains(mouseX, mouseY);
            canvas.fill(at.x0, at.y0, at.x1, at.y1, 0xFF302115);
            Canvas.frame(canvas, at.x0, at.y0, at.x1, at.y1,
                    lit ? 0xFFF0C460 : red ? 0xFFFF5555 : 0xFF664F2A);
            // The family picture is asked for with the lower-cased key.
            if (!red) canvas.picture(host.family(key.toLowerCase(Locale.ROOT)), at.x0 + 2, at.y0 + 2);
            String name = red ? key : familyName(canvas, key);
            canvas.text(canvas.trim(name, 64), at.x0 + 20, at.y0 + 6, red ? 0xFFFF5555 : 0xFFFCF8F0, true);
            Rect cross = chipCross(at);
            canvas.icon("remove", cross.x0 - 4, cross.y0 - 4);
            if (cross.contains(mouseX, mouseY)) {
                hover.add(canvas.words("pelnolor.config.own.remove.tip"));
            } else if (at.contains(mouseX, mouseY)) {
                hover.add(red ? canvas.words("pelnolor.config.own.status.unknownFamily")
                        : canvas.words("pelnolor.config.own.chips.tip"));
            }
        }
        // The drop marker is a bar just left of the target chip, with the index clamped to the
        // last chip.
        if (dragging != null && dragTo >= 0) {
            Rect at = chip(Math.min(dragTo, rows.size() - 1));
            canvas.fill(at.x0 - 3, at.y0, at.x0 - 1, at.y1, 0xFFF0C460);
        }
    }

    /**
     * The family's words key uses its lower-cased name.
     */
    private static String familyName(Canvas canvas, String key) {
        return canvas.words("pelnolor.config.own.family." + key.toLowerCase(Locale.ROOT));
    }

    /**
     * Uses height(), which syncs first, so the test covers the current size including an open
     * menu.
     */
    boolean holds(int x, int y) {
        return x >= left && x < left + width && y >= top && y < top + height();
    }

    /**
     * Order matters: the suggestion list may hang outside the list, so it is tested first; then an
     * outside click blurs and closes the menu, then bar buttons, then family chips, the empty hint
     * and the rows.
     */
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        sync();
        place();
        if (focusRow != null) {
            String taken = suggestions.click(mouseX, mouseY);
            if (taken != null) {
                take(taken);
                return true;
            }
        }
        if (!holds(mouseX, mouseY)) {
            blur();
            menuOpen = false;
            return false;
        }
        // Other mouse buttons inside the list are consumed but do nothing.
        if (button != 0) return true;
        for (Button pressed : buttons) {
            if (pressed.at.contains(mouseX, mouseY)) {
                barPressed(pressed.action);
                return true;
            }
        }
        if (kind == ListLine.Kind.FAMILY) return familyClicked(mouseX, mouseY);
        if (rows.isEmpty()) {
            if (hintRow().contains(mouseX, mouseY)) hintPressed();
            return true;
        }
        // Within the row under the pointer, remove comes first, then the drag handle, the pair
        // pick icons and the boxes; a click elsewhere on the row is still consumed.
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (mouseY < row.top || mouseY >= row.top + ROW) continue;
            if (removeOf(row).contains(mouseX, mouseY)) {
                remove(row);
                return true;
            }
            if (ordered && Rect.sized(left, row.top + 9, 6, 12).contains(mouseX, mouseY)) {
                dragging = row;
                dragTo = i;
                return true;
            }
            if (kind == ListLine.Kind.SPRITE_PAIR) {
                if (Rect.sized(pairMid() - 20, row.top + 7, 16, 16).contains(mouseX, mouseY)) {
                    pickInto(row, 0, PickerList.Kind.BLOCK);
                    return true;
                }
                if (Rect.sized(left + width - 22 - 18, row.top + 7, 16, 16)
                        .contains(mouseX, mouseY)) {
                    pickInto(row, 1, PickerList.Kind.SPRITE);
                    return true;
                }
            }
            for (int at = 0; at < row.boxes(); at++) {
                LineBox box = row.box(at);
                if (box.at != null && box.at.contains(mouseX, mouseY)) {
                    setFocus(row, at);
                    // The caret is placed with the last drawn canvas; before any draw the box only
                    // gains focus.
                    if (seen != null) box.click(seen, mouseX);
                    return true;
                }
            }
            return true;
        }
        // A click inside the list but on no row, such as an empty part of the bar, drops focus.
        blur();
        return true;
    }

    /**
     * Menu entries are tested first and add their family; any click on an empty list opens the
     * menu, and on a chip the cross removes it while anywhere else starts a drag.
     */
    private boolean familyClicked(int mouseX, int mouseY) {
        if (menuOpen) {
            int y = top + BAR;
            for (String family : menuFamilies()) {
                if (Rect.sized(left + 4, y, Math.min(width - 8, 160), MENU_ROW).contains(mouseX, mouseY)) {
                    menuOpen = false;
                    add(family);
                    return true;
                }
                y += MENU_ROW;
            }
        }
        if (rows.isEmpty()) {
            // a click anywhere on an empty family list opens the menu
            menuOpen = true;
            changedSize();
            return true;
        }
        int i = 0;
        while (i < rows.size()) {
            Rect at = chip(i);
            if (!at.contains(mouseX, mouseY)) {
                i++;
                continue;
            }
            if (chipCross(at).contains(mouseX, mouseY)) {
                remove(rows.get(i));
            } else {
                dragging = rows.get(i); // a chip is picked up anywhere on itself
                dragTo = i;
            }
            return true;
        }
        return true;
    }

    public void mouseDragged(int mouseX, int mouseY) {
        if (dragging == null) return;
        if (kind == ListLine.Kind.FAMILY) {
            int per = chipsPerLine();
            int column = Math.max(0, Math.min(per - 1, (mouseX - left - 4) / (CHIP_WIDTH + CHIP_GAP)));
            int line = Math.max(0, (mouseY - chipsTop()) / (CHIP + CHIP_GAP));
            dragTo = Math.min(rows.size() - 1, line * per + column);
        } else {
            dragTo = Math.max(0, Math.min(rows.size() - 1, (mouseY - rowsTop()) / ROW));
        }
    }

    /**
     * Drag state is cleared before moving, and nothing is written when the drop index equals the
     * start.
     */
    public void mouseReleased(int mouseX, int mouseY) {
        if (dragging == null) return;
        int from = rows.indexOf(dragging);
        int to = dragTo;
        dragging = null;
        dragTo = -1;
        if (from >= 0 && to >= 0 && from != to) move(from, to);
    }

    /**
     * Without focus only Ctrl+C and Ctrl+V act, and false lets the screen use the key; with focus
     * open suggestions take the arrows, return keys and escape, so a first escape closes them and
     * a second drops focus.
     */
    public boolean keyTyped(char typed, int code) {
        sync();
        boolean ctrl = host.ctrl();
        if (focusRow == null) {
            if (ctrl && code == KEY_C) {
                copy();
                return true;
            }
            if (ctrl && code == KEY_V) {
                paste();
                return true;
            }
            return false;
        }
        LineBox box = focusRow.box(focusBox);
        if (suggestions.open()) {
            if (code == KEY_UP || code == KEY_DOWN) {
                suggestions.move(code == KEY_UP ? -1 : 1);
                return true;
            }
            if (code == KEY_RETURN || code == KEY_ENTER) {
                take(suggestions.taken());
                return true;
            }
            if (code == KEY_ESCAPE) {
                suggestions.close();
                return true;
            }
        }
        if (code == KEY_ESCAPE) {
            blur();
            return true;
        }
        // Tab completes the focused box only when Shift is up, the caret is at the end and a
        // completion exists; otherwise it steps focus, backwards with Shift.
        if (code == KEY_TAB) {
            if (!host.shift() && box.caretAtEnd() && suggestions.completed() != null) {
                take(suggestions.completed());
                return true;
            }
            return stepFocus(host.shift() ? -1 : 1);
        }
        // Alt with an arrow moves the focused row one place and keeps focus on the same box; at
        // either end it does nothing but still consumes the key.
        if (host.alt() && ordered && (code == KEY_UP || code == KEY_DOWN)) {
            int from = rows.indexOf(focusRow);
            int to = from + (code == KEY_UP ? -1 : 1);
            if (to >= 0 && to < rows.size()) {
                int keep = focusBox;
                move(from, to);
                setFocus(rows.get(to), keep);
            }
            return true;
        }
        if (ctrl && code == KEY_V) {
            // Ctrl+V carries no character, so the clipboard text goes in through insert
            String clip = host.clipboard();
            if (box.insert(clip) == LineBox.Did.CHANGED) edited(focusRow, focusBox);
            return true;
        }
        // Any other key goes to the box, and the value is only written when the box reports a
        // change.
        if (box.key(typed, code) == LineBox.Did.CHANGED) edited(focusRow, focusBox);
        return true;
    }

    /**
     * From box 3 of a grade row, stepping forward lands on box 0 of the next row, and from box 0
     * stepping back lands on the previous row's last box; past either end focus drops and false
     * lets the screen move on.
     */
    private boolean stepFocus(int direction) {
        int index = rows.indexOf(focusRow);
        int box = focusBox + direction;
        while (index >= 0 && index < rows.size()) {
            Row row = rows.get(index);
            if (box >= 0 && box < row.boxes()) {
                setFocus(row, box);
                return true;
            }
            index += direction;
            if (index < 0 || index >= rows.size()) break;
            box = direction > 0 ? 0 : rows.get(index).boxes() - 1;
        }
        blur();
        return false;
    }

    /**
     * Every box of the old row loses focus, not just the old index, and suggestions refresh for
     * the new box.
     */
    private void setFocus(Row row, int box) {
        if (focusRow != null) {
            for (int i = 0; i < focusRow.boxes(); i++) focusRow.box(i).focus(false);
        }
        focusRow = row;
        focusBox = box;
        if (row != null) {
            row.box(box).focus(true);
            suggest();
        }
    }

    /** Every edit ends here: the row checks itself, the value is written and the suggestions refresh. */
    private void edited(Row row, int box) {
        row.edited(box);
        write();
        suggest();
    }

    /**
     * With no picker for the focused box, null entries go to the suggestions.
     */
    private void suggest() {
        if (focusRow == null) return;
        PickerList.Kind from = suggestedFrom(focusRow, focusBox);
        List<PickerList.Entry> entries = from == null ? null : host.entries(from);
        suggestions.update(focusRow.box(focusBox).text(), entries);
    }

    /**
     * A null choice is ignored; otherwise the text replaces the focused box and is saved like a
     * typed edit.
     */
    private void take(String line) {
        if (line == null || focusRow == null) return;
        LineBox box = focusRow.box(focusBox);
        box.setText(line);
        edited(focusRow, focusBox);
        suggestions.close();
    }

    /**
     * A new blank row is dirty and focused but not written; join() would leave it out anyway, and
     * written stays equal to the store, so sync() keeps it until something is typed.
     */
    private void barPressed(String action) {
        if ("line".equals(action)) {
            Row row = new Row("");
            row.dirty = true;
            rows.add(row);
            setFocus(row, 0);
            changedSize();
        } else if ("menu".equals(action)) {
            menuOpen = !menuOpen;
            changedSize();
        } else if ("copy".equals(action)) {
            copy();
        } else if ("paste".equals(action)) {
            paste();
        } else if (action.startsWith("pick:")) {
            // The text after "pick:" is the enum name stored by barActions(), so valueOf finds it
            // again.
            PickerList.Kind picker = PickerList.Kind.valueOf(action.substring("pick:".length()));
            host.pick(picker, lines(), new Consumer<String>() {
                public void accept(String line) {
                    add(line);
                }
            });
        }
    }

    /**
     * A pair list first adds a blank row so the block picker has a box to fill; other kinds open
     * their picker or, with none, add a blank line.
     */
    private void hintPressed() {
        PickerList.Kind picker = pickerOf(kind);
        if (kind == ListLine.Kind.SPRITE_PAIR) {
            // a pair needs its row first; the block picker then fills the row's first box
            Row row = new Row("");
            row.dirty = true;
            rows.add(row);
            changedSize();
            pickInto(row, 0, PickerList.Kind.BLOCK);
        } else if (picker != null) {
            barPressed("pick:" + picker.name());
        } else {
            barPressed("line");
        }
    }

    /**
     * The row and box are captured, so the choice lands in that box even if focus moved meanwhile.
     */
    private void pickInto(final Row row, final int box, PickerList.Kind picker) {
        host.pick(picker, lines(), new Consumer<String>() {
            public void accept(String line) {
                row.box(box).setText(line);
                edited(row, box);
            }
        });
    }

    /**
     * Blank lines are ignored, and a line whose held form matches one already held is not added
     * twice.
     */
    void add(String line) {
        if (line == null || line.trim().isEmpty()) return;
        for (String held : lines()) {
            if (PickerList.held(held).equals(PickerList.held(line))) return;
        }
        Row row = new Row(line);
        // Marked dirty so it saves through typedLine(), in the same form as a typed line.
        row.dirty = true;
        rows.add(row);
        write();
        changedSize();
    }

    /**
     * Focus is dropped first so it never points at a removed row.
     */
    private void remove(Row row) {
        if (row == focusRow) blur();
        rows.remove(row);
        write();
        changedSize();
    }

    /**
     * The saved text comes from ListEdits.move over all rows' lines, while the row objects are
     * reordered the same way by removing at from and inserting at to; written follows so sync()
     * does not rebuild.
     */
    private void move(int from, int to) {
        List<String> all = new ArrayList<String>();
        for (Row row : rows) all.add(row.line());
        List<String> moved = ListEdits.move(all, from, to);
        Row shifted = rows.remove(from);
        rows.add(to, shifted);
        String joined = join(moved);
        if (!joined.equals(edits.value(id))) edits.set(id, joined);
        written = joined;
    }

    private void copy() {
        host.clipboard(ListEdits.copy(lines()));
    }

    /**
     * written is left as it was, so when the paste changes the value the sync() at the end
     * rebuilds the rows from it, dropping focus and resizing; the note key follows the count: 0
     * none, 1 one, anything else many.
     */
    private void paste() {
        ListEdits.PasteResult result = ListEdits.paste(lines(), host.clipboard());
        String joined = join(result.lines);
        if (!joined.equals(edits.value(id))) edits.set(id, joined);
        note = result.added == 0 ? "pelnolor.config.own.paste.none"
                : result.added == 1 ? "pelnolor.config.own.paste.added.one" : "pelnolor.config.own.paste.added.many";
        noteCount = result.added;
        noteAt = host.now();
        sync();
    }

    private int noteCount;

    /**
     * Only the many-lines key takes the count as an argument.
     */
    private String noteWords(Canvas canvas) {
        if ("pelnolor.config.own.paste.added.many".equals(note)) return canvas.words(note, noteCount);
        return canvas.words(note);
    }
}
