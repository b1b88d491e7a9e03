package com.pelnolor.config;

import com.pelnolor.Trmt;
import com.pelnolor.network.TrmtNetwork;
import com.pelnolor.util.ClientSettingRules;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The book of settings this server holds its players to, one rule a line, in
 * the clientrules category of the settings file.
 *
 * The parsing and the rules live in {@link ClientSettingRules.Book}.
 *
 * Every change here is written to the file and sent at once to whoever is
 * connected.
 */
public final class ClientSettingsBook {

    /**
     * Every access goes through a synchronized method of this class, so a read, a command and the
     * file never meet the book half changed.
     */
    private static final ClientSettingRules.Book BOOK = new ClientSettingRules.Book();

    /** What has already been said: a bad line is said once, not on every read. */
    private static final Set<String> SAID = new TreeSet<String>();

    /** The comment on the rules list. */
    static final String COMMENT =
          "Settings this server sets for every player who joins, a line each: <setting> = <value> force, "
        + "or suggest. A setting is named by its place in this file, client.glowingWear, presets.quality "
        + "or families.sand.wearPattern, and only a client setting may be named: everything under client "
        + "but settleOnWornGround, which the server's own rules already carry; presets.quality; and each "
        + "family's wearPattern, classicWear and wearStrength. force holds the setting at this value while "
        + "a player is connected and locks it in their settings menu; suggest applies it when they join and "
        + "leaves them free to change it back, for that visit. Anything not listed stays each player's own, "
        + "and nothing here is ever written to a player's own file: leaving gives them all their own "
        + "settings back. A setting that rebuilds the wear pictures is applied once at join, with one "
        + "reload. A player on a build older than 0.9.229 keeps their own. /trmt clientrules list, set, "
        + "clear, clearall and copy change this list while the server runs, and send it to everyone online.";

    /** The category's comment. */
    static final String HEADING =
        "The settings this server sets for its players' own: what each player's game is held to, or offered, while they are connected.";

    private ClientSettingsBook() { }

    /**
     * Read the rules from the settings. A line that does not parse or check out
     * is warned about once and left in the file.
     *
     * @param config the settings read
     */
    static synchronized void read(ConfigFile config) {
        config.setCategoryComment("clientrules", HEADING);
        ConfigFile.Setting list = property(config);
        // The list in the file is not rewritten here, so a line the book refuses stays in the file
        // exactly as written.
        List<String> problems = BOOK.read(list.getStringList(), ClientSettingsHeld.specs(config));
        for (String problem : problems) {
            // SAID is never cleared, so a message that a later read repeats is not warned about
            // again; a different message still is.
            if (SAID.add(problem)) {
                Trmt.LOG.warn("clientrules.rules: {} The line is left in the file and not sent.", problem);
            }
        }
    }

    /** The rules list property, empty with its comment by default. */
    private static ConfigFile.Setting property(ConfigFile config) {
        return config.get("clientrules", "rules", new String[0], COMMENT);
    }

    /** The rules in force. */
    public static synchronized List<ClientSettingRules.Rule> rules() {
        return BOOK.rules();
    }

    public static synchronized List<String> listed() {
        return ClientSettingRules.listed(BOOK);
    }

    /**
     * Set a rule. A line that does not parse or does not check out is refused and
     * not written; the reason is returned rather than thrown, because a command
     * says it in chat.
     *
     * @return the reason it is refused, or {@code null} when it is set
     */
    public static synchronized String set(String id, String value, ClientSettingRules.Strength strength) {
        ConfigFile config = TrmtConfig.raw();
        // A reason is returned rather than thrown, the same way the book's own refusals come back.
        if (config == null) return "The settings are not loaded yet.";
        String problem = BOOK.set(id, value, strength, ClientSettingsHeld.specs(config));
        if (problem == null) written(config);
        return problem;
    }

    public static synchronized ClientSettingRules.Rule get(String id) {
        // The id is trimmed, so " client.glowingWear " finds the same rule; a null id is passed on
        // as null.
        return BOOK.get(id == null ? null : id.trim());
    }

    public static synchronized boolean clear(String id) {
        ConfigFile config = TrmtConfig.raw();
        if (config == null) return false;
        // Nothing is saved or sent when there was no such rule.
        if (!BOOK.clear(id)) return false;
        written(config);
        return true;
    }

    public static synchronized int clearAll() {
        ConfigFile config = TrmtConfig.raw();
        if (config == null) return 0;
        int had = BOOK.clearAll();
        // Clearing an empty book neither saves nor sends anything.
        if (had > 0) written(config);
        return had;
    }

    /** Copy the settings from a client into the book. */
    public static synchronized List<String> copy(Map<String, String> values,
                                                 ClientSettingRules.Strength strength) {
        ConfigFile config = TrmtConfig.raw();
        if (config == null) {
            return Collections.singletonList("The settings are not loaded yet.");
        }
        List<String> problems = BOOK.copy(values, strength, ClientSettingsHeld.specs(config));
        // This is written whatever problems come back, so the values that were taken are saved and
        // sent even when some were refused.
        written(config);
        return problems;
    }

    public static synchronized int size() {
        return BOOK.size();
    }

    /**
     * Write the book to the file, save it and send it to everyone online.
     */
    private static void written(ConfigFile config) {
        // The file is set and saved before the broadcast, so what players are sent is already on
        // disk.
        property(config).set(BOOK.lines());
        TrmtConfig.save();
        TrmtNetwork.broadcastRules();
    }
}
