/*
 * Builds a settings question screen whose text lines, headlines and buttons depend on whether a
 * restart, a resource pack reload, or both are needed. Offer turns the two flags into language
 * keys, and answers pairs each button key with its action. The constructor hands all three lists
 * to SettingsQuestion.
 */
package com.pelnolor.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Asks the user to restart the game and/or reload resource packs after a
 * settings change.
 */
public class WornPathRestartScreen extends SettingsQuestion {

    public WornPathRestartScreen(Screen parent, boolean restart, boolean reload) {
        // With both flags false, the lines and headlines are empty and only the "later" button
        // remains.
        super(Offer.lines(restart, reload), Offer.headlines(restart, reload), answers(parent, restart, reload));
    }

    private static List<Answer> answers(Screen parent, boolean restart, boolean reload) {
        List<Answer> out = new ArrayList<>();
        for (String key : Offer.buttons(restart, reload)) {
            // Keys are matched by exact string equality against Offer.buttons, so renaming a key
            // there without changing it here drops it into the return-to-parent branch.
            if ("pelnolor.config.own.restart.quit".equals(key)) {
                out.add(new Answer(key, () -> {
                    Minecraft mc = Minecraft.getInstance();
                    mc.stop();
                }));
            } else if ("pelnolor.config.own.reload.now".equals(key)) {
                out.add(new Answer(key, () -> {
                    Minecraft mc = Minecraft.getInstance();
                    // The reload is requested before the parent screen is shown again.
                    mc.reloadResourcePacks();
                    mc.gui.setScreen(parent);
                }));
            } else {
                out.add(new Answer(key, () -> Minecraft.getInstance().gui.setScreen(parent)));
            }
        }
        return out;
    }

    public static Screen forPhotograph(Screen parent, boolean restart, boolean reload) {
        return new WornPathRestartScreen(parent, restart, reload);
    }

    /**
     * The language keys of the question's lines, headlines and buttons,
     * depending on whether a restart and/or a reload is needed.
     */
    static final class Offer {

        private Offer() {
        }

        /**
         * Restart keys always come before the reload key, so with both flags set the three lines
         * are restart, restart note, then reload.
         */
        static List<String> lines(boolean restart, boolean reload) {
            List<String> out = new ArrayList<>();
            if (restart) {
                out.add("pelnolor.config.own.restart");
                out.add("pelnolor.config.own.restart.note");
            }
            if (reload) {
                out.add("pelnolor.config.own.reload");
            }
            return out;
        }

        static List<String> headlines(boolean restart, boolean reload) {
            List<String> out = new ArrayList<>();
            if (restart) {
                out.add("pelnolor.config.own.restart");
            }
            if (reload) {
                out.add("pelnolor.config.own.reload");
            }
            return out;
        }

        static List<String> buttons(boolean restart, boolean reload) {
            List<String> out = new ArrayList<>();
            if (restart) {
                out.add("pelnolor.config.own.restart.quit");
            }
            if (reload) {
                out.add("pelnolor.config.own.reload.now");
            }
            // Added unconditionally and last, so every question offers a way back to the parent
            // screen.
            out.add("pelnolor.config.own.restart.later");
            return out;
        }
    }
}
