// Stand-in for the game's KeyMapping: only what this mod calls.
package net.minecraft.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;

/** A named key binding; each press of its key outside a screen is counted until consumed. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    private final String name;
    private final Category category;
    private volatile int key;
    private int clicks;

    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.key = key;
        this.category = category;
        ALL.add(this);
    }

    /** A key went down while no screen was open: every mapping bound to it (or named by it) counts a click. */
    public static void click(String nameOrCode) {
        for (KeyMapping each : ALL) {
            if (each.name.equals(nameOrCode) || (each.key >= 0 && String.valueOf(each.key).equals(nameOrCode))) {
                synchronized (each) {
                    each.clicks++;
                }
            }
        }
    }

    /** Takes one counted click; false when none is left. */
    public synchronized boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** The heading a mapping is listed under. */
    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
