package com.pelnolor.client.gui;

import com.pelnolor.client.settings.Canvas;
import com.pelnolor.client.settings.Edits;
import com.pelnolor.client.settings.FoldFamilies;
import com.pelnolor.client.settings.KeyedText;
import com.pelnolor.client.settings.NumberWords;
import com.pelnolor.client.settings.SettingsGeometry;
import com.pelnolor.client.settings.SettingsKeys;
import com.pelnolor.client.settings.Slider;
import com.pelnolor.config.Presets;
import com.pelnolor.surface.SurfaceFamily;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;

/**
 * The advanced page's remembered-preset rows: per axis a heading, the preset last applied, and
 * editable fields, either the quality settings or one line per shown family.
 */
public final class RememberedRows {

    /** Height of one row. */
    static final int LINE = 16;
    /** Width of one entry field. */
    static final int FIELD_WIDTH = 50;
    /**
     * Height of one entry field. rowTop plus 2 places it, so a 16-pixel row keeps 2 pixels above
     * and below it.
     */
    static final int FIELD_HEIGHT = 12;
    /** Width of a slider bar. */
    static final int SLIDER_WIDTH = 100;

    /** Key prefix of the remembered preset settings. */
    static final String PREFIX = "presets.remembered.";
    /** Quality's stored value is five numbers, one field each. */
    private static final int QUALITY_PARTS = 5;

    /** The axes, in display order. */
    static final String[] AXES = { "quality", "wear", "healing", "phases", "depth" };

    /** One row's kind. A {@code FAMILY} line is one family across its stored fields. */
    enum Kind { HEADING, LAST, COLUMNS, FAMILY, SLIDER, NUMBER, SWITCH }

    /** One row: its axis, its family for a family line, and its part for a quality line. */
    static final class Line {
        final Kind kind;
        final String axis;
        final SurfaceFamily family;
        /**
         * Which of quality's five numbers a scalar line edits; 0 for every other kind.
         */
        final int part;
        /** This line's own words, for the kinds that wear a sentence ({@code null} otherwise). */
        final String words;
        Line(Kind kind, String axis, SurfaceFamily family, int part, String words) {
            this.kind = kind;
            this.axis = axis;
            this.family = family;
            this.part = part;
            this.words = words;
        }
        /** A family line's fields: wear and phases hold two values, the rest one. */
        int parts() {
            return "wear".equals(axis) || "phases".equals(axis) ? 2 : 1;
        }
    }

    private final Edits edits;
    private final int left;
    private final int width;

    /** The rows, built once. */
    private final List<Line> lines;
    /**
     * Set by layout(). Every row, field and hit test is measured from it, and it is 0 until then.
     */
    private int top;

    /** The live field's cell key, or {@code null}. */
    private String focus;
    /**
     * One bar per slider line, indexed by the quality part it drives (0 and 1).
     */
    private final Slider[] sliders = new Slider[2];
    private Slider dragging;
    /**
     * The quality part the dragged bar writes; mouseDragged reads it.
     */
    private int draggingPart;

    /** Unfinished field text by cell, and per axis the custom value it was typed over; once that
     *  value changes from outside, the axis's drafts are dropped. */
    private final Map<String, String> drafts = new HashMap<>();
    private final Map<String, String> draftedOver = new HashMap<>();
    /** Family cells missing from an axis's saved entries; they show the built-in value. */
    private final Set<String> unnamed = new HashSet<>();

    public RememberedRows(Edits edits, int left, int width,
                          Collection<SurfaceFamily> held) {
        this.edits = edits;
        this.left = left;
        this.width = width;
        this.lines = lines(held);
        for (Line line : lines) {
            if (line.kind != Kind.FAMILY) continue;
            String saved = edits.value(custom(line.axis));
            Map<String, String> entries =
                    KeyedText.keyed(saved == null ? "" : saved);
            // A wholly unsaved axis stays empty; once it has entries, a missing family shows
            // its built-in value.
            if (!entries.isEmpty() && !entries.containsKey(line.family.key())) {
                // Marked at part 0 for the whole family line; written() checks that cell for every
                // part.
                unnamed.add(cell(line.axis, line.family, 0));
            }
        }
        // The bars start from the saved quality parts, or from their upper ends when those don't
        // read. Their ranges are 16 to 80 and 1 to 4.
        this.sliders[0] = new Slider(number(part("quality", 0), 80), 16.0, 80.0, 'I');
        this.sliders[1] = new Slider(number(part("quality", 1), 4), 1.0, 4.0, 'I');
    }

    /** The rows for the shown families, one block per axis. */
    static List<Line> lines(Collection<SurfaceFamily> held) {
        // Each axis gets a heading, a last-applied row, then its fields. With three shown families
        // that is 7 quality rows, 6 each for wear and phases (a column row plus the families), and
        // 5 each for healing and depth: 29 in all.
        List<SurfaceFamily> shownFamilies = FoldFamilies.shown(held);
        List<Line> out = new ArrayList<>();
        for (String axis : AXES) {
            out.add(new Line(Kind.HEADING, axis, null, 0, heading(axis)));
            out.add(new Line(Kind.LAST, axis, null, 0, null));
            if ("quality".equals(axis)) {
                out.add(new Line(Kind.SLIDER, axis, null, 0,
                        title("client", "wearGradations")));
                out.add(new Line(Kind.SLIDER, axis, null, 1,
                        title("client", "wearRotations")));
                out.add(new Line(Kind.NUMBER, axis, null, 2,
                        title("client", "maxWearSprites")));
                out.add(new Line(Kind.NUMBER, axis, null, 3,
                        title("surfaces", "maxTexturedSurfaces")));
                out.add(new Line(Kind.SWITCH, axis, null, 4, title("client", "perSurfaceTextures")));
            } else {
                if ("wear".equals(axis) || "phases".equals(axis)) {
                    out.add(new Line(Kind.COLUMNS, axis, null, 0, null));
                }
                for (SurfaceFamily family : shownFamilies) {
                    out.add(new Line(Kind.FAMILY, axis, family, 0, null));
                }
            }
        }
        return out;
    }

    /** Translation key of an axis heading. */
    static String heading(String axis) {
        if ("quality".equals(axis)) return "pelnolor.config.own.advanced.quality";
        if ("healing".equals(axis)) return "pelnolor.config.own.advanced.healing";
        if ("phases".equals(axis)) return "pelnolor.config.own.advanced.phases";
        if ("depth".equals(axis)) return "pelnolor.config.own.advanced.depth";
        // Wear has no heading key of its own and uses its custom setting's title.
        return title("presets.remembered", axis + "Custom");
    }

    /** Translation key of a setting's title. */
    private static String title(String category, String key) {
        return SettingsKeys.title(category, key);
    }

    /** Settings key of an axis's custom values. */
    static String custom(String axis) {
        return PREFIX + axis + "Custom";
    }

    /** Settings key of the preset last applied on an axis. */
    static String lastApplied(String axis) {
        return PREFIX + axis + "LastApplied";
    }

    /** One field's stable key: its axis, its family's key (empty for a scalar), and its part. */
    static String cell(String axis, SurfaceFamily family, int part) {
        // For example "wear/grass/1" for a family keyed grass, or "quality//2" for a scalar;
        // keyTyped splits this back apart.
        return axis + "/" + (family == null ? "" : family.key()) + "/" + part;
    }

    /** What a cell shows: its unfinished draft, else the saved value; an unnamed family shows
     *  the built-in value. */
    String value(String axis, SurfaceFamily family, int part) {
        // Settle first, so a draft made stale by an outside change is dropped before it can be
        // shown.
        settle(axis);
        String live = drafts.get(cell(axis, family, part));
        return live != null ? live : written(axis, family, part);
    }

    private String written(String axis, SurfaceFamily family, int part) {
        if (family == null) return part(axis, part);
        String raw = edits.value(custom(axis));
        String entry = KeyedText.keyed(raw == null ? "" : raw).get(family.key());
        // The built-in value fills in only while the family has no saved entry of its own;
        // clearing the entry brings it back.
        if (entry == null && unnamed.contains(cell(axis, family, 0))) {
            entry = Presets.unremembered(axis, family);
        }
        List<String> parts = KeyedText.commas(entry == null ? "" : entry);
        // A part past the end reads as empty.
        return part < parts.size() ? parts.get(part).trim() : "";
    }

    /** One comma-separated part of an axis's custom value. */
    private String part(String axis, int part) {
        String raw = edits.value(custom(axis));
        List<String> parts = KeyedText.commas(raw == null ? "" : raw);
        return part < parts.size() ? parts.get(part).trim() : "";
    }

    /**
     * Writes one typed field. When every field of the entry reads, the whole entry is saved;
     * when every field is empty, the entry is cleared; otherwise the text is held as a draft
     * and nothing is saved.
     */
    void type(String axis, SurfaceFamily family, int part, String text) {
        String axisKey = custom(axis);
        // Settle first, so drafts typed over an older value take no part in this save.
        settle(axis);
        String saved = edits.value(axisKey);
        if (saved == null) saved = "";
        int parts = parts(axis, family);
        boolean valid = true;
        boolean empty = true;
        for (int i = 0; i < parts; i++) {
            // Sibling parts come through value(), drafts included, so a two-field entry saves only
            // once both parts read. For example, wear with "0.2" typed and the other field blank
            // stays a draft.
            String value = i == part ? text : value(axis, family, i);
            valid &= reads(axis, value);
            empty &= value.trim().isEmpty();
        }
        // Blank text never parses, so valid and empty cannot both hold. Invalid and wholly blank
        // clears the entry instead.
        if (!valid && !empty) {
            // A partial entry stays a draft until the entry reads complete again.
            drafts.put(cell(axis, family, part), text);
            // Remembers what the draft was typed over; settle() drops the axis's drafts once the
            // saved value differs.
            draftedOver.put(axis, saved);
            return;
        }
        String updated;
        if (family == null) {
            // Quality is one five-part value, cleared only when all five parts are blank.
            updated = empty ? "" : wholeEntry(axis, null, part, text, saved);
        } else if (empty) {
            // For an unnamed family this brings the built-in value back into view.
            updated = KeyedText.without(saved, family.key());
        } else {
            String entry = KeyedText.keyed(saved).get(family.key());
            updated = KeyedText.with(saved, family.key(),
                    wholeEntry(axis, family, part, text, entry == null ? "" : entry));
        }
        // The saved entry now holds every part, so this entry's drafts go.
        for (int i = 0; i < parts; i++) drafts.remove(cell(axis, family, i));
        edits.set(axisKey, updated);
        // Other entries' drafts on this axis now sit over the value just saved, so they stay.
        if (draftedOver.containsKey(axis)) {
            String now = edits.value(axisKey);
            draftedOver.put(axis, now == null ? "" : now);
        }
    }

    /** The entry rebuilt from every cell, with the typed text in its own part. */
    private String wholeEntry(String axis, SurfaceFamily family, int part, String text, String existing) {
        String entry = existing;
        for (int i = 0; i < parts(axis, family); i++) {
            // Every part is rewritten, not only the typed one, so drafts in sibling cells land in
            // the same save.
            entry = KeyedText.withPart(entry, i, i == part ? text : value(axis, family, i));
        }
        return entry;
    }

    /** Five quality values; two for wear and phases; otherwise one value. */
    private static int parts(String axis, SurfaceFamily family) {
        // A null family only ever comes from the quality lines.
        if (family == null) return QUALITY_PARTS;
        return "wear".equals(axis) || "phases".equals(axis) ? 2 : 1;
    }

    /**
     * Wear reads as a float, healing as a double, and every other axis, quality included, as a
     * whole number. So "2.5" for depth stays a draft.
     */
    private static boolean reads(String axis, String text) {
        try {
            if ("wear".equals(axis)) Float.parseFloat(text.trim());
            else if ("healing".equals(axis)) Double.parseDouble(text.trim());
            else Integer.parseInt(text.trim());
            return true;
        } catch (NumberFormatException no) {
            return false;
        }
    }

    /** Drops an axis's drafts once its custom value changed from outside. */
    private void settle(String axis) {
        if (!draftedOver.containsKey(axis)) return;
        String saved = edits.value(custom(axis));
        String over = draftedOver.get(axis);
        // A missing saved value counts as empty, matching how type() records it.
        if ((saved == null ? "" : saved).equals(over)) return;
        draftedOver.remove(axis);
        Iterator<String> drafted = drafts.keySet().iterator();
        while (drafted.hasNext()) {
            // The trailing slash keeps one axis's prefix from matching another axis name that
            // starts the same way.
            if (drafted.next().startsWith(axis + "/")) drafted.remove();
        }
    }

    /** The remembered preset last applied on an axis, or {@code custom} before that. */
    String lastChosen(String axis) {
        String saved = edits.value(lastApplied(axis));
        return saved == null || saved.trim().isEmpty() ? "custom" : saved.trim();
    }

    // -- geometry --

    /** Places the rows from the given top. */
    public void layout(int top) {
        this.top = top;
    }

    public int height() {
        // The extra 4 is the 2-pixel margin rowTop adds above the first row, plus the same below
        // the last. 29 rows give 468.
        return lines.size() * LINE + 4;
    }

    public boolean focused() {
        return focus != null;
    }

    public void blur() {
        focus = null;
    }

    private int rowTop(int index) {
        return top + 2 + index * LINE;
    }

    /** One field: right-aligned, one slot per part. */
    private SettingsGeometry.Rect field(int index, Line line, int part) {
        int parts = line.kind == Kind.FAMILY || line.kind == Kind.COLUMNS ? line.parts() : 1;
        // Fields sit right-aligned with a 4-pixel gap. With left 0 and width 300, a two-part line
        // puts its fields at 186 and 240. A single field sits at 240, in line with the second
        // column.
        int x = left + width - 6 - (parts - part) * (FIELD_WIDTH + 4);
        return SettingsGeometry.Rect.sized(x, rowTop(index) + 2, FIELD_WIDTH, FIELD_HEIGHT);
    }

    private SettingsGeometry.Rect sliderBar(int index) {
        // The bar ends 4 pixels short of the single field. With left 0 and width 300 it spans 140
        // to 240, and the field starts at 240.
        return SettingsGeometry.Rect.sized(
                left + width - 6 - FIELD_WIDTH - 4 - SLIDER_WIDTH, rowTop(index) + 3,
                SLIDER_WIDTH, LINE - 6);
    }

    // -- paint --

    public void draw(Canvas w, int mouseX, int mouseY) {
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            int y = rowTop(i);
            switch (line.kind) {
                case HEADING:
                    w.text(w.trim(w.words(line.words), width - 8), left + 4, y + 4,
                            0xFFF0C460, true);
                    w.fill(left, y + LINE - 1, left + width, y + LINE, 0xFF664F2A);
                    break;
                case LAST: {
                    String last = lastChosen(line.axis);
                    String key = SettingsKeys.option("presets." + line.axis, last);
                    // With no translation the lookup returns the key itself, so the raw preset
                    // name is shown instead.
                    String named = w.words(key);
                    w.text(w.words("pelnolor.config.own.advanced.lastChosen",
                                    key.equals(named) ? last : named),
                            left + 8, y + 5, 0xFF9A8F7A, 0.75f);
                    break;
                }
                case COLUMNS: {
                    String[] names = "wear".equals(line.axis)
                            ? new String[] { title("families.grass", "thresholdMin"), title("families.grass", "thresholdMax") }
                            : new String[] { "pelnolor.config.own.advanced.stages", "pelnolor.config.own.advanced.layers" };
                    for (int part = 0; part < names.length; part++) {
                        SettingsGeometry.Rect f = field(i, line, part);
                        w.text(w.trim(w.words(names[part]), FIELD_WIDTH + 19), f.x0, y + 6,
                                0xFF9A8F7A, 0.75f);
                    }
                    break;
                }
                case FAMILY:
                    w.fill(left + 8, y, left + 8 + LINE, y + LINE, 0xFF302115);
                    w.picture(line.family, left + 8, y);
                    w.text(w.words("pelnolor.config.own.family." + line.family.key()),
                            left + 8 + LINE + 4, y + 4, 0xFFFCF8F0, true);
                    for (int part = 0; part < line.parts(); part++) {
                        drawField(w, field(i, line, part), cell(line.axis, line.family, part),
                                value(line.axis, line.family, part));
                    }
                    break;
                case SLIDER: {
                    label(w, line, y);
                    Slider slider = sliders[line.part];
                    // The bar is placed while drawing, so it has no position until the first draw.
                    slider.layout(sliderBar(i));
                    slider.draw(w, cell(line.axis, null, line.part).equals(focus), mouseX, mouseY);
                    drawField(w, field(i, line, 0), cell(line.axis, null, line.part),
                            value(line.axis, null, line.part));
                    break;
                }
                case NUMBER:
                    label(w, line, y);
                    drawField(w, field(i, line, 0), cell(line.axis, null, line.part),
                            value(line.axis, null, line.part));
                    break;
                case SWITCH: {
                    label(w, line, y);
                    SettingsGeometry.Rect at = field(i, line, 0);
                    String value = value(line.axis, null, line.part);
                    // Anything but empty or "0" counts as on; empty shows no word at all.
                    boolean on = !value.isEmpty() && !"0".equals(value);
                    w.fill(at.x0, at.y0, at.x1, at.y1, 0xFF271A11);
                    Canvas.frame(w, at.x0, at.y0, at.x1, at.y1,
                            at.contains(mouseX, mouseY) ? 0xFFF0C460 : 0xFF664F2A);
                    String word = value.isEmpty() ? "" : w.words(on ? "options.on" : "options.off");
                    w.text(word, at.x0 + (at.width() - w.width(word)) / 2, at.y0 + 2,
                            on ? 0xFFFCF8F0 : 0xFFDED5C1, true);
                    break;
                }
            }
        }
    }

    private void label(Canvas w, Line line, int y) {
        // A long translation clips instead of running beneath the slider bar or the field.
        w.text(w.trim(w.words(line.words), width - FIELD_WIDTH - SLIDER_WIDTH - 24), left + 8, y + 4,
                0xFFDED5C1, true);
    }

    private void drawField(Canvas w, SettingsGeometry.Rect at, String cell, String value) {
        boolean live = cell.equals(focus);
        w.fill(at.x0, at.y0, at.x1, at.y1, 0xFF271A11);
        Canvas.frame(w, at.x0, at.y0, at.x1, at.y1, live ? 0xFFF0C460 : 0xFF664F2A);
        // Any number draws in the normal colour, even one the axis check would not accept; other
        // text draws in a different colour.
        boolean governed = value.isEmpty() || reads(value);
        // The cursor mark blinks: shown for 500 ms, hidden for the next 500.
        String shown = live && System.currentTimeMillis() / 500L % 2L == 0L ? value + "_" : value;
        w.text(w.trim(shown, at.width() - 4), at.x0 + 2, at.y0 + 2,
                governed ? 0xFFDED5C1 : 0xFFFF5555, true);
    }

    private static boolean reads(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException no) {
            return false;
        }
    }

    /**
     * Catching RuntimeException also covers null text, which fails at trim.
     */
    private static double number(String text, double otherwise) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException no) {
            return otherwise;
        }
    }

    // -- input --

    /** Every text field in row order, for Tab. */
    private List<String> cells() {
        // Switch rows are toggled by click, so Tab skips them.
        List<String> out = new ArrayList<>();
        for (Line line : lines) {
            if (line.kind == Kind.FAMILY) {
                for (int part = 0; part < line.parts(); part++) out.add(cell(line.axis, line.family, part));
            } else if (line.kind == Kind.SLIDER || line.kind == Kind.NUMBER) {
                out.add(cell(line.axis, null, line.part));
            }
        }
        return out;
    }

    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            switch (line.kind) {
                case FAMILY:
                    for (int part = 0; part < line.parts(); part++) {
                        if (field(i, line, part).contains(mouseX, mouseY)) {
                            focus = cell(line.axis, line.family, part);
                            return true;
                        }
                    }
                    break;
                case SLIDER:
                    Slider slider = sliders[line.part];
                    // bar() is null until the first draw, so a click before then cannot start a
                    // drag.
                    if (slider.bar() != null && slider.press(mouseX, mouseY)) {
                        focus = cell(line.axis, null, line.part);
                        dragging = slider;
                        draggingPart = line.part;
                        // A press writes the bar's value at once, as a drag step would.
                        type(line.axis, null, line.part, slider.text());
                        return true;
                    }
                    if (field(i, line, 0).contains(mouseX, mouseY)){
                        focus = cell(line.axis, null, line.part);
                        return true;
                    }
                    break;
                case NUMBER:
                    if (field(i, line, 0).contains(mouseX, mouseY)) {
                        focus = cell(line.axis, null, line.part);
                        return true;
                    }
                    break;
                case SWITCH:
                    if (field(i, line, 0).contains(mouseX, mouseY)) {
                        String value = value(line.axis, null, line.part);
                        // Empty or any value but "0" becomes "0". Like any quality part, it saves
                        // only while the other four parts read; otherwise it is held as a draft.
                        type(line.axis, null, line.part, "0".equals(value) ? "1" : "0");
                        focus = null;
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        // A click outside every field drops focus and reports the click as unhandled.
        focus = null;
        return false;
    }

    public void mouseDragged(int mouseX, int mouseY) {
        if (dragging != null && dragging.drag(mouseX, mouseY)) {
            // Only quality has bars, so the axis is fixed.
            type("quality", null, draggingPart, dragging.text());
        }
    }

    public void mouseReleased(int mouseX, int mouseY) {
        if (dragging != null) dragging.release();
        dragging = null;
    }

    public boolean keyTyped(char code, int keyCode) {
        if (focus == null) return false;
        // The -1 limit keeps the empty family segment of a scalar cell: "quality//2" splits into
        // three parts.
        String[] parts = focus.split("/", -1);
        String axis = parts[0];
        SurfaceFamily family = parts[1].isEmpty() ? null : SurfaceFamily.byKey(parts[1]);
        int part = Integer.parseInt(parts[2]);
        String value = value(axis, family, part);
        // These keys leave the field without changing it.
        if (keyCode == 41 || keyCode == 40 || keyCode == 88) {
            focus = null;
            return true;
        }
        if (keyCode == 43) {
            // Tab walks every field; Shift+Tab walks back.
            List<String> cells = cells();
            int index = cells.indexOf(focus);
            // With no client instance, Shift counts as up.
            boolean back = Minecraft.getInstance() != null && Minecraft.getInstance().hasShiftDown();
            int next = index + (back ? -1 : 1);
            // Stepping past either end clears focus and returns false, leaving the key to the
            // caller.
            focus = next >= 0 && next < cells.size() ? cells.get(next) : null;
            return focus != null;
        }
        // Left and right step a slider's own value.
        if (family == null && part < sliders.length && (keyCode == 80 || keyCode == 79)) {
            Slider slider = sliders[part];
            // The key is consumed even when the bar does not move.
            if (slider.key(keyCode == 80 ? -1 : 1, false)) type(axis, null, part, slider.text());
            return true;
        }
        if (keyCode == 82 || keyCode == 81) {
            // An unreadable value steps from zero, and a step never goes below zero: "0" stepped
            // down stays "0".
            double now = number(value, 0);
            double stepped = Math.max(0, now + (keyCode == 82 ? 1 : -1));
            // Up and down step by one, down to zero; a value with a decimal point keeps one.
            String written = value.indexOf('.') >= 0 ? NumberWords.number(stepped)
                    : String.valueOf((long) stepped);
            type(axis, family, part, written);
            follow(family, part, written);
            return true;
        }
        // This key drops the last character; with nothing to drop it is still consumed.
        if (keyCode == 42) {
            if (!value.isEmpty()) {
                String written = value.substring(0, value.length() - 1);
                type(axis, family, part, written);
                follow(family, part, written);
            }
            return true;
        }
        // Only digits and a single decimal point can be typed. There is no sign, so a negative
        // value cannot be entered here.
        if (Character.isDigit(code) || (code == '.' && value.indexOf('.') < 0)) {
            String written = value + code;
            type(axis, family, part, written);
            follow(family, part, written);
            return true;
        }
        // Any other key is swallowed while a field has focus.
        return true;
    }

    /** A complete reading drives its bar; a half-written one waits. */
    private void follow(SurfaceFamily family, int part, String written) {
        if (family == null && part < sliders.length && reads(written)) {
            sliders[part].set(number(written, 0));
        }
    }

    // -- access --

    /** The stored custom and last-applied values of every axis. */
    Map<String, String> held() {
        // Insertion order follows AXES, custom before last-applied; unsaved settings map to null.
        Map<String, String> out = new LinkedHashMap<>();
        for (String axis : AXES) {
            out.put(custom(axis), edits.value(custom(axis)));
            out.put(lastApplied(axis), edits.value(lastApplied(axis)));
        }
        return Collections.unmodifiableMap(out);
    }

    /** The rows, in order. */
    List<Line> shown() {
        return Collections.unmodifiableList(lines);
    }

    /** Focuses one field the way a click would. */
    void focus(String axis, SurfaceFamily family, int part) {
        // Like a click, this does not check that the cell is shown.
        focus = cell(axis, family, part);
    }
}
