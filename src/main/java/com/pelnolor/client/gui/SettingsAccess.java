package com.pelnolor.client.gui;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;

/**
 * How a player comes to the settings screen.
 * <p>
 * There are two ways in: the bound key, or the typed command. Both lead to
 * the same screen.
 * <p>
 * The request is held and answered on a tick rather than where it was made.
 */
public final class SettingsAccess {
    public static final String KEY_NAME = "key.pelnolor.settings";
    public static final String ROOT = "trmt";
    public static final String CONFIG = "config";

    private static KeyMapping key;

    /**
     * Volatile so a request set from the command path is seen by the next tick. Only tick() clears
     * it.
     */
    private static volatile boolean asked;

    private SettingsAccess() { }

    /**
     * The key itself, unbound by default.
     */
    public static KeyMapping key() {
        // Built once, on first call. Until then tick() does not poll any key.
        if (key == null) {
            key = new KeyMapping(
                    KEY_NAME,
                    InputConstants.UNKNOWN.getValue(),
                    KeyMapping.Category.register(Identifier.fromNamespaceAndPath("pelnolor", "keys"))
            );
        }
        return key;
    }

    /**
     * Remember the command and answer next tick. Returns 1 because there is
     * no useful count.
     */
    public static int askedByCommand() {
        asked = true;
        return 1;
    }

    /**
     * The send-side gate. Only the exact command may be swallowed.
     */
    public static boolean sentCommand(String command) {
        // Anything but the exact command returns false and goes through untouched.
        if (!isTheCommand(command)) {
            return false;
        }
        askedByCommand();
        return true;
    }

    /**
     * Exactly the command, with or without a leading slash.
     */
    static boolean isTheCommand(String command) {
        if (command == null) {
            return false;
        }
        String bare = command.trim();
        if (bare.startsWith("/")) {
            bare = bare.substring(1).trim();
        }
        // Runs of spaces count as one gap, so "/ trmt   config" matches. Extra words fail the
        // length check, and so does an empty string, which splits to one word.
        String[] words = bare.split("\\s+");
        return words.length == 2
                && ROOT.equals(words[0])
                && CONFIG.equals(words[1]);
    }

    /**
     * Poll the key and answer a pending request.
     *
     * @param client the client
     */
    public static void tick(Minecraft client) {
        if (key != null) {
            while (key.consumeClick()) {
                // Asking from inside a screen would close it under you.
                if (client.gui.screen() == null) {
                    asked = true;
                }
            }
        }
        if (!asked) {
            return;
        }
        Screen open = client.gui.screen();
        if (open instanceof ChatScreen) {
            // Wait until the chat the command was typed in has closed.
            return;
        }
        // Cleared before the open-screen check, so a request made over some other screen is
        // dropped, not carried over. Only an open chat returns early and keeps it waiting.
        asked = false;
        if (open != null) {
            // Another screen is open: the request is dropped.
            return;
        }
        // If this returns null, nothing opens and the request is gone.
        Screen settings = ConfigScreens.open(null);
        if (settings != null) {
            client.gui.setScreen(settings);
        }
    }
}
