package com.pelnolor.config;

import com.pelnolor.Trmt;
import com.pelnolor.util.MainThread;

/**
 * Putting settings changed on a screen into force: the file is written at
 * once, and read into the mod again on a later tick of the thread that runs
 * the world, the own server's when there is one.
 */
public final class ConfigReload {

    private ConfigReload() {
    }

    /** After a settings screen saved: writes the file and applies it on a later tick. */
    public static void fromGuiDeferred() {
        TrmtConfig.save();
        Runnable apply = TrmtConfig::reread;
        if (Trmt.runningServer() != null) {
            MainThread.onServer(apply);
        } else {
            MainThread.onClient(apply);
        }
    }

    /**
     * Writes the values the server holds this player to into the settings
     * while another settings screen is open; null when none are held.
     */
    public static ClientSettingsHeld.Window openHeld(ConfigFile config) {
        return ClientSettingsHeld.open(config);
    }

    /** Puts the player's own values back when that screen closes. */
    public static void closeHeld(ClientSettingsHeld.Window window) {
        ClientSettingsHeld.close(window);
    }
}
