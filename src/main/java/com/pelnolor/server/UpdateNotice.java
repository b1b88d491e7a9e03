package com.pelnolor.server;

import com.pelnolor.Trmt;
import com.pelnolor.config.ConfigFile;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.util.DependencyCheck;
import com.pelnolor.util.UpdateCheck;
import com.pelnolor.util.VersionReport;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;

/// The update notice. As the server starts, the version file is read from the address the system property
/// [#ADDRESS] names (a URL, `file:` ones included, or a path on this machine; with none set nothing is read), and
/// a joining player is told of a newer build, of known issues in this one and of a required mod older than the
/// file asks: operators and the host, everyone, or no one, as `general.updateNotice` says
/// (`operators|everyone|off`). `general.updateNoticeReleases` picks the builds told of: `relevant`, releases
/// only (early builds too when this build is early), or `all`.
///
/// The version file is JSON. Beside the `dependencies` util/DependencyCheck reads, `builds` lists each edition's
/// builds, newest or not, each maybe marked `critical` (every older build should move past it) or `bad` (known
/// issues):
/// ```
/// { "builds": { "26.3-neoforge": [ { "version": "1.2.0", "critical": true }, { "version": "1.1.0", "bad": true } ] } }
/// ```
public final class UpdateNotice {
    /// The setting, a system property, naming where the version file is read from.
    public static final String ADDRESS = "trmt.updateNotice.address";
    /// The longest the version file's server is waited on, to connect and then to answer.
    static final int WAIT_MILLIS = 10_000;

    private static volatile String edition = "unknown";
    private static volatile boolean development;
    /// The mods this one needs, as {modId, displayName}.
    private static volatile String[][] required = new String[0][];
    private static volatile Function<String, String> versions = id -> null;

    /// The version file as last read, or null when it has not been.
    private static volatile String context;
    /// What the last read said of this build, or null when none was made.
    private static volatile UpdateCheck.Answer answer;

    private UpdateNotice() {
    }

    /// The edition this jar is built for (the version file's key), whether this is a development run, and the
    /// mods it needs as {modId, displayName}.
    public static void edition(String edition, boolean development, String[][] required) {
        UpdateNotice.edition = edition;
        UpdateNotice.development = development;
        UpdateNotice.required = required == null ? new String[0][] : required;
    }

    /// The version of an installed mod by its id; null for a mod that is not installed.
    public static void modVersions(Function<String, String> modIdToVersion) {
        versions = modIdToVersion == null ? id -> null : modIdToVersion;
    }

    /// Whether this is a development run.
    public static boolean development() {
        return development;
    }

    /// The server is starting: the version file is read off the server thread, unless the notice is off or no
    /// address is set.
    static void serverStarting() {
        String address = System.getProperty(ADDRESS);
        if ("off".equals(setting("updateNotice", "operators")) || address == null || address.trim().isEmpty()) {
            return;
        }
        boolean all = "all".equals(setting("updateNoticeReleases", "relevant"));
        Thread reader = new Thread(() -> check(address.trim(), all), "TRMT: Reimagined update check");
        // The check never holds the process open.
        reader.setDaemon(true);
        reader.start();
    }

    /// Reads the version file and keeps what it says of this build; the lines worth an operator's eye are logged.
    static void check(String address, boolean all) {
        try {
            String text = fetch(address);
            context = text;
            answer = answer(text, edition, Trmt.version(), all);
            for (String line : toTell()) {
                Trmt.LOG.info(line);
            }
        } catch (IOException | RuntimeException unread) {
            answer = new UpdateCheck.Answer(null, false, null, "the version file could not be read from " + address
                    + " (" + unread + ")");
            Trmt.LOG.info("Update check: the version file could not be read from {}: {}", address, unread.toString());
        }
    }

    /// Says what is to be told to a joining player, when the setting has them told: operators and the host, or
    /// everyone.
    static void playerJoined(ServerPlayer player, boolean operatorOrHost) {
        String who = setting("updateNotice", "operators");
        if (!"everyone".equals(who) && !("operators".equals(who) && operatorOrHost)) {
            return;
        }
        boolean first = true;
        for (String line : toTell()) {
            // The first line carries the mod's name; the others follow it.
            Notices.say(player, Notices.line(first ? line : "  " + line, first ? ChatFormatting.YELLOW
                    : ChatFormatting.GRAY, first));
            first = false;
        }
    }

    /// The lines to tell: the newest-build line when there is a newer build or this one has known issues, then
    /// one line for each required mod older than the version file asks. None before a read.
    static List<String> toTell() {
        List<String> lines = new ArrayList<>();
        UpdateCheck.Answer said = answer;
        if (said == null) {
            return lines;
        }
        List<String> report = report();
        if (said.newer != null || said.bad) {
            lines.add(report.get(1));
        }
        String[][] installed = installed();
        for (int at = 0; at < installed.length; at++) {
            String[] floor = DependencyCheck.floor(context, edition, installed[at][0]);
            if (installed[at][2] == null || floor != null && older(installed[at][2], floor[0])) {
                lines.add(report.get(2 + at));
            }
        }
        return lines;
    }

    /// The version report: this mod, the newest build the file knows of, and each required mod against its floor.
    public static List<String> report() {
        return VersionReport.lines("TRMT: Reimagined", Trmt.version(), edition, answer, context, installed());
    }

    /// The required mods as {modId, displayName, installed version or null}.
    private static String[][] installed() {
        String[][] needs = required;
        String[][] out = new String[needs.length][];
        for (int at = 0; at < needs.length; at++) {
            String id = needs[at].length > 0 ? needs[at][0] : "";
            String name = needs[at].length > 1 ? needs[at][1] : id;
            out[at] = new String[] {id, name, versions.apply(id)};
        }
        return out;
    }

    private static boolean older(String version, String min) {
        try {
            return DependencyCheck.compare(version, min) < 0;
        } catch (IllegalArgumentException unreadable) {
            return false;
        }
    }

    /// What the version file says of `version` on `edition`: the newest listed build past it that is not bad
    /// (releases only, unless `all` or this build is early), whether it is listed as bad, and the newest critical
    /// build past it.
    static UpdateCheck.Answer answer(String versionFile, String edition, String version, boolean all) {
        JsonElement builds = member(member(JsonParser.parseString(versionFile), "builds"), edition);
        if (builds == null || !builds.isJsonArray()) {
            return new UpdateCheck.Answer(null, false, null, "the version file lists no builds for " + edition);
        }
        try {
            UpdateCheck.compare(version, version);
        } catch (IllegalArgumentException unreadable) {
            return new UpdateCheck.Answer(null, false, null, "this build, " + version + ", cannot be compared");
        }
        boolean early = UpdateCheck.isEarly(version);
        boolean bad = false;
        String newer = null;
        String critical = null;
        for (JsonElement each : builds.getAsJsonArray()) {
            JsonElement named = member(each, "version");
            if (named == null || !named.isJsonPrimitive()) {
                continue;
            }
            String build = named.getAsString();
            int order;
            try {
                order = UpdateCheck.compare(build, version);
            } catch (IllegalArgumentException unreadable) {
                continue;
            }
            boolean buildBad = flag(each, "bad");
            if (order == 0) {
                bad |= buildBad;
            }
            if (order <= 0 || buildBad || !all && !early && UpdateCheck.isEarly(build)) {
                continue;
            }
            if (newer == null || UpdateCheck.compare(build, newer) > 0) {
                newer = build;
            }
            if (flag(each, "critical") && (critical == null || UpdateCheck.compare(build, critical) > 0)) {
                critical = build;
            }
        }
        String said = newer != null ? newer + " is out"
                : bad ? "this build has known issues, and the version file names none to use instead"
                : "this build is the newest the version file lists for " + edition;
        return new UpdateCheck.Answer(newer, bad, critical, said);
    }

    private static JsonElement member(JsonElement in, String name) {
        return in != null && in.isJsonObject() ? in.getAsJsonObject().get(name) : null;
    }

    private static boolean flag(JsonElement in, String name) {
        JsonElement set = member(in, name);
        return set != null && set.isJsonPrimitive() && set.getAsBoolean();
    }

    /// The version file's text, from a URL or from a path on this machine.
    static String fetch(String address) throws IOException {
        if (!address.contains(":/") || address.indexOf(":/") == 1) {
            return new String(Files.readAllBytes(Paths.get(address)), StandardCharsets.UTF_8);
        }
        URLConnection connection = new URL(address).openConnection();
        connection.setConnectTimeout(WAIT_MILLIS);
        connection.setReadTimeout(WAIT_MILLIS);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /// A `general` setting's word, lower-cased; the default before the settings are loaded.
    private static String setting(String key, String fallback) {
        ConfigFile config = TrmtConfig.raw();
        ConfigFile.Category general = config == null || !config.hasCategory("general") ? null
                : config.getCategory("general");
        ConfigFile.Setting setting = general == null ? null : general.get(key);
        return setting == null ? fallback : setting.getString().trim().toLowerCase(Locale.ROOT);
    }
}
