package com.pelnolor.client.gui;

import com.pelnolor.client.settings.Canvas;
import com.pelnolor.client.settings.Dropdown;
import com.pelnolor.client.settings.SettingsGeometry;
import com.pelnolor.client.settings.SettingsKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * One choice list as a control: the button itself and the list it opens.
 * <p>
 * Asking to open and building the list are two steps. {@link #open} only asks;
 * the dropdown is built and laid out in the next {@link #drawDropdown}, once the
 * panel and screen rectangles are known. {@link #wantsOpen} is true from the
 * asking on, {@link #dropdownOpen} only once the list is built and open.
 */
public final class ChooserButton
{
    /** The setting as the machine keeps it: category, then key. */
    private final String setting;

    /** The category and key apart, for the picturing which needs them so. */
    private final String category;
    private final String key;

    /** The choices, in the order the list shows them. */
    private final List<String> values;

    /**
     * Called only when the choice really changes, never by show and never for the value already in
     * effect.
     */
    private final Consumer<String> chose;

    /** The one of {@link #values} in effect; added to them if it was missing. */
    private String chosen;

    /**
     * Null gives every option no extra paragraphs.
     */
    private Function<String, List<String>> details;

    /** The button's area; null until laid out. */
    private SettingsGeometry.Rect control;

    /** The built list; null while closed or not yet built. */
    private Dropdown dropdown;
    /**
     * The word the next built list opens highlighted on; if it is not among the choices, -1 goes
     * to the list.
     */
    private String highlightWanted;

    /** Where the option names come from when they are not the words of their keys; null is the words of their keys. */
    private Function<String, String> titleKeys;

    /** Asked for, not yet built. */
    private boolean opening;

    public ChooserButton(String category, String key, List<String> values, String chosen,
                         Consumer<String> chose)
    {
        this.setting = category + "." + key;
        this.category = category;
        this.key = key;
        // A copy, so adding a missing chosen word never changes the caller's list.
        this.values = new ArrayList<>(values);
        // A null chosen is not added, so indexOf(chosen) can be -1 in build and step.
        if (chosen != null && !this.values.contains(chosen)) {
            this.values.add(chosen);
        }
        this.chosen = chosen;
        this.chose = chose;
    }

    /** The paragraphs that open each option, if it has any. */
    public ChooserButton details(Function<String, List<String>> details)
    {
        this.details = details;
        return this;
    }

    /** The words to show the options by, when their translation keys are not the settings-file addresses. */
    public ChooserButton titles(Function<String, String> titleKeys)
    {
        this.titleKeys = titleKeys;
        return this;
    }

    /** Put it where it stands. */
    public void layout(SettingsGeometry.Rect control)
    {
        this.control = control;
    }

    public SettingsGeometry.Rect control()
    {
        return control;
    }

    /** The word in its place. */
    public String chosen()
    {
        return chosen;
    }

    /** Show this one, adding it to the choices if it is not among them. */
    public void show(String value)
    {
        // Unlike take, this never calls chose, so a value set from outside is not sent back as a
        // user's choice.
        if (value != null && !values.contains(value)) {
            values.add(value);
        }
        chosen = value;
    }

    /** True from asking for the list until it is closed, including the frame before it is built. */
    public boolean wantsOpen()
    {
        return opening || dropdownOpen();
    }

    /** Whether the list is built and open. */
    public boolean dropdownOpen()
    {
        return dropdown != null && dropdown.isOpen();
    }

    /** Ask for the list, open on this word. */
    public void open(String highlight)
    {
        // Any built list is dropped so the next drawDropdown builds it again with the current
        // words and rectangles.
        dropdown = null;
        this.highlightWanted = highlight;
        opening = true;
    }

    public void close()
    {
        dropdown = null;
        opening = false;
    }

    /** The option as the words and pictures it is shown by: translated where the screen has its own words for it, and own-status where it has none. */
    private Dropdown.Option option(Canvas canvas, String value)
    {
        String titleKey = titleKeys != null ? titleKeys.apply(value) : SettingsKeys.option(setting, value);
        String title = canvas.words(titleKey);
        // An untranslated key comes back as the key itself, which is how an option with no words
        // of its own is told apart.
        boolean known = !titleKey.equals(title);
        if (!known) {
            // Not one of ours: shown by its raw value, with a line saying so.
            return new Dropdown.Option(value, value,
                                       canvas.words("pelnolor.config.own.status.notHere"), null,
                                       picture(value));
        }
        String detailKey = titleKey + ".detail";
        // Likewise, a detail that comes back as its own key counts as none and is passed as null.
        String detail = canvas.words(detailKey);
        List<String> more = details == null ? Collections.emptyList() : details.apply(value);
        return new Dropdown.Option(value, title, canvas.words(titleKey + ".line"),
                                   detailKey.equals(detail) ? null : detail, picture(value), more);
    }

    /** The picture shown for an option, or null. */
    Object picture(String value)
    {
        return ChooserPictures.of(category, key, value);
    }

    /** The chosen option's title. */
    public String title(Canvas canvas)
    {
        return option(canvas, chosen).title;
    }

    /** The chosen option's line. */
    public String line(Canvas canvas)
    {
        return option(canvas, chosen).line;
    }

    /**
     * Needs control laid out first; a null control reaches dropdown.layout as it is.
     */
    private void build(Canvas canvas, SettingsGeometry.Rect panel, SettingsGeometry.Rect screen)
    {
        List<Dropdown.Option> options = new ArrayList<>();
        for (String value : values) {
            options.add(option(canvas, value));
        }
        dropdown = new Dropdown(options, values.indexOf(chosen));
        dropdown.layout(control, panel, screen);
        if (highlightWanted != null) {
            dropdown.highlight(values.indexOf(highlightWanted));
        }
        // Cleared only once built, so the list is built in one frame and not rebuilt in the next.
        opening = false;
    }

    /** The button. */
    public void draw(Canvas canvas, int mouseX, int mouseY, boolean focused, boolean enabled)
    {
        if (control == null) {
            return;
        }
        boolean under = enabled && control.contains(mouseX, mouseY);
        canvas.fill(control.x0, control.y0, control.x1, control.y1, under ? 0xFF302115 : 0xFF271A11);
        Canvas.frame(canvas, control.x0, control.y0, control.x1, control.y1,
                     focused || dropdownOpen() ? 0xFFF0C460 : 0xFF664F2A);
        Object picture = picture(chosen);
        int textX = control.x0 + 6;
        if (picture != null) {
            canvas.picture(picture, control.x0 + 2, control.y0 + 2);
            // Text starts after the 16-pixel picture: 2 margin, 16 picture, 4 gap gives x0 + 22.
            textX = control.x0 + 22;
        }
        // The last 20 pixels are left for the arrow icon drawn at x1 - 18.
        String title = canvas.trim(title(canvas), control.x1 - 20 - textX);
        canvas.text(title, textX, control.y0 + 6, enabled ? 0xFFFCF8F0 : 0xFF9A8F7A, true);
        canvas.icon("dropdown", control.x1 - 18, control.y0 + 2);
    }

    /** The list, drawn over what is under it. */
    public void drawDropdown(Canvas canvas, int mouseX, int mouseY, SettingsGeometry.Rect panel,
                             SettingsGeometry.Rect screen)
    {
        if (opening) {
            build(canvas, panel, screen);
        }
        if (dropdownOpen()) {
            dropdown.draw(canvas, mouseX, mouseY);
        }
    }

    /**
     * @return whether the click was used.
     */
    public boolean mouseClicked(int mouseX, int mouseY, int button)
    {
        if (dropdownOpen()) {
            int did = dropdown.click(mouseX, mouseY);
            // A result of 2 is a pick; a pick or a close ends the list (a press on its bar only
            // moves it), and the click is used even when it misses the list.
            if (did == 2) {
                take(dropdown.chosen());
            }
            if (did == Dropdown.CHOSE || did == Dropdown.CLOSED) {
                dropdown = null;
            }
            return true;
        }
        if (control != null && control.contains(mouseX, mouseY)) {
            // Right click steps back one choice; any other button opens the list.
            if (button == 1) {
                step(-1);
            }
            else {
                open(chosen);
            }
            return true;
        }
        return false;
    }

    /**
     * @return whether the key was used.
     */
    public boolean keyTyped(char typed, int key)
    {
        if (dropdownOpen()) {
            // Key codes: 82 up, 81 down, 74 home, 77 end, 40 enter, 44 space, 41 escape.
            int action = key == 82 ? 0
                       : key == 81 ? 1
                       : key == 74 ? 2
                       : key == 77 ? 3
                       : key == 40 || key == 44 ? 4
                       : key == 41 ? 5
                       : -1;
            if (action < 0) {
                // Other keys are swallowed while the list is open.
                return true;
            }
            int did = dropdown.key(action);
            if (did == 2) {
                take(dropdown.chosen());
            }
            // As with a click, only results 2 and 3 close the list; other results leave it open.
            if (did == 2 || did == 3) {
                dropdown = null;
            }
            return true;
        }
        if (key == 40 || key == 44) {
            open(chosen);
            return true;
        }
        // 80 left, 79 right.
        if (key == 80 || key == 79) {
            step(key == 80 ? -1 : +1);
            return true;
        }
        return false;
    }

    public void wheel(int direction)
    {
        if (dropdownOpen()) {
            // Wheel directions are turned over: a negative direction moves the list by +1.
            dropdown.scroll(direction < 0 ? +1 : -1);
            return;
        }
        // On the button, the wheel walks its choices.
        step(direction < 0 ? +1 : -1);
    }

    /** Moves the choice one step in the given direction. */
    private void step(int direction)
    {
        // A negative result means no move; take also ignores indexes outside the list.
        int at = Dropdown.step(values.indexOf(chosen), values.size(), direction);
        if (at >= 0) {
            take(at);
        }
    }

    private void take(int index)
    {
        if (index < 0 || index >= values.size()) {
            return;
        }
        String value = values.get(index);
        // Picking the word already in effect does not call chose.
        if (value.equals(chosen)) {
            return;
        }
        chosen = value;
        chose.accept(value);
    }
}
