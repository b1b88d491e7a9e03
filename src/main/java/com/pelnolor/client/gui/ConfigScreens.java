package com.pelnolor.client.gui;

import com.pelnolor.config.ConfigFile;
import com.pelnolor.config.TrmtConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/**
 * Opens the config screen: ours, or the Cloth Config one when Cloth Config is installed and chosen.
 *
 * <p>The choice is read from the {@code settingsScreen} setting. The system properties
 * {@value #OWN_SCREEN} and {@value #OTHER_SCREEN} force one or the other.
 */
public final class ConfigScreens {

    static final String CLOTH_CLASS = "me.shedaniel.clothconfig2.api.ConfigBuilder";

    static final String OWN_SCREEN = "trmt.config.ownScreen";
    static final String OTHER_SCREEN = "trmt.config.otherScreen";

    // Whether Cloth Config is on the class path, looked up once and kept.
    private static volatile Boolean cloth;

    // The last built Cloth screen and the screen it was opened over, held weakly so that closed screens
    // are not kept alive.
    private static WeakReference<Screen> builtCloth = new WeakReference<>(null);
    private static WeakReference<Screen> builtOver  = new WeakReference<>(null);

    static final int WAY_BACK = 20;

    private ConfigScreens() {}

    /**
     * The screen to put up, by the choice that is standing. Falls back to ours when the other cannot be
     * built.
     */
    public static Screen open(Screen parent) {
        if (opensOther()) {
            Screen other = ConfigScreen.build(parent);
            if (other != null) return other;
        }
        return new WornPathScreen(parent);
    }

    /** Whether there is another screen for the toggle to switch to. */
    public static boolean otherExists() {
        return clothInstalled();
    }

    /** The language key the toggle uses to name the other screen. */
    public static String otherNameKey() {
        return "pelnolor.config.own.toggle.cloth";
    }

    /**
     * The screen the toggle calls for, with the choice remembered for next time.
     */
    public static Screen switchTo(boolean own, Screen parent) {
        // The choice is stored before building, so it stays remembered even when the build fails
        // and ours is shown instead.
        remember(TrmtConfig.raw(), own);
        if (!own && clothInstalled()) {
            Screen other = ConfigScreen.build(parent);
            if (other != null) return other;
        }
        return new WornPathScreen(parent);
    }

    /**
     * Remember what was asked for, and write only that one setting back to the file when it changed.
     */
    static void remember(ConfigFile config, boolean own) {
        String value   = own ? "own" : "other";
        TrmtConfig.settingsScreen = value;

        // The field is set even when there is no file to write to, so the choice still holds for
        // this session.
        if (config == null || !config.hasCategory("client")) return;
        ConfigFile.Setting s = config.getCategory("client").get("settingsScreen");
        // An unchanged value causes no write to disk.
        if (s == null || value.equals(s.getString())) return;
        s.set(value);
        // The shared config is saved through TrmtConfig; any other file saves itself.
        if (config == TrmtConfig.raw()) TrmtConfig.save();
        else config.save();
    }

    private static boolean opensOther() {
        return opensOther(
                TrmtConfig.settingsScreen,
                clothInstalled(),
                Boolean.getBoolean(OWN_SCREEN),
                Boolean.getBoolean(OTHER_SCREEN));
    }

    /**
     * The rule, with everything it depends on handed to it rather than looked up. The own-screen switch
     * wins over the other-screen switch, which wins over the setting.
     */
    static boolean opensOther(String setting, boolean exists, boolean ownSwitch, boolean otherSwitch) {
        // Without Cloth Config, or with the own-screen switch set, ours opens even when the
        // other-screen switch is also set.
        if (!exists || ownSwitch) return false;
        // A null setting counts as empty. Case and surrounding spaces are ignored, so " Other "
        // opens Cloth, while anything else (a typo included) opens ours.
        return otherSwitch || "other".equalsIgnoreCase(setting == null ? "" : setting.trim());
    }

    /**
     * Whether Cloth Config is installed, checked by class name without loading the class.
     */
    public static boolean clothInstalled() {
        Boolean known = cloth;
        // Two threads may both do the lookup at first, but both get the same answer, so the race
        // is harmless.
        if (known == null) cloth = known = present(CLOTH_CLASS, ConfigScreens.class.getClassLoader());
        return known;
    }

    static boolean present(String name, ClassLoader from) {
        try {
            // Passing false keeps the class's static initialiser from running. A LinkageError
            // means the class is there but cannot be used, and counts as absent.
            Class.forName(name, false, from);
            return true;
        } catch (ClassNotFoundException | LinkageError away) {
            return false;
        }
    }

    /**
     * Give the screen its options button, and the built Cloth screen a way back to ours.
     */
    public static void afterInit(Screen screen, List<?> children, Consumer<AbstractWidget> add) {
        OptionsButton.addTo(screen, children, add);
        wayBackTo(screen, children, add);
    }

    /**
     * Put a way back onto the built Cloth screen, if there is a free place for it.
     */
    static void wayBackTo(Screen screen, List<?> children, Consumer<AbstractWidget> add) {
        // Only the screen recorded by builtCloth gets the button. Every other screen passes
        // through untouched.
        if (screen == null || screen != builtCloth.get()) return;
        List<int[]> taken = new ArrayList<>();
        for (Object child : children) {
            // Hidden widgets do not block a place.
            if (!(child instanceof AbstractWidget w) || !w.visible) continue;
            taken.add(new int[] {w.getX(), w.getY(), w.getWidth(), w.getHeight()});
        }
        int[] at = wayBackSpot(taken, screen.width, screen.height);
        if (at == null) return;

        add.accept(new GuiIconButton(at[0], at[1], "toggle", () -> switchBack(screen)));
    }

    /**
     * Where the way back should go, given the widgets already there: leftwards along the top from the right
     * edge, then down the right edge if the top is full. Null when there is no room at all.
     */
    static int[] wayBackSpot(List<int[]> taken, int screenWidth, int screenHeight) {
        // Slots step by 24 for a 20-pixel button, leaving a 4-pixel gap. On a 320-wide screen the
        // slots are x = 294, 270, 246, and so on, down to x = 6.
        int x   = screenWidth - 26;
        int y   = 8;
        int step = 24;

        /* Across, while there is room. */
        while (x >= 0 && OptionsButton.taken(taken, x, y, WAY_BACK)) x -= step;
        if (x >= 0) return new int[] {x, y};

        /* No room across: down the right hand side, below the top row. */
        x = screenWidth - 26;
        // The second pass starts one row down, at y = 32, in the rightmost column.
        y = 8 + step;
        while (y + WAY_BACK <= screenHeight && OptionsButton.taken(taken, x, y, WAY_BACK)) {
            y += step;
        }
        // The spot is null once the button would pass the bottom edge.
        return y + WAY_BACK <= screenHeight ? new int[] {x, y} : null;
    }

    /**
     * Switch back to our screen, opened over the screen the Cloth screen was opened over.
     */
    private static void switchBack(Screen cloth) {
        // If a newer Cloth screen has replaced this one, the old parent is unknown, so ours opens
        // with a null parent.
        Screen over   = cloth == builtCloth.get() ? builtOver.get() : null;
        Minecraft  gc = Minecraft.getInstance();
        gc.gui.setScreen(switchTo(true, over));
    }

    /**
     * Remember the built Cloth screen and the one behind it, so the way back can be hung on it.
     */
    static void builtCloth(Screen cloth, Screen over) {
        builtCloth = new WeakReference<>(cloth);
        builtOver  = new WeakReference<>(over);
    }


}
