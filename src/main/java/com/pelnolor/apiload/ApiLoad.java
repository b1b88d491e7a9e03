package com.pelnolor.apiload;

import com.pelnolor.Trmt;
import com.pelnolor.api.Trmtr;
import com.pelnolor.api.TrmtrApi;
import com.pelnolor.apihost.PluginHost;
import com.pelnolor.data.DataTable;
import com.pelnolor.dataload.DataFiles;
import com.pelnolor.dataload.DataLoad;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Starts the plugin host: installs TRMTR into the API, warns about shaded copies of the API and
 * loads the plugins the data table lists.
 */
public final class ApiLoad {
    private ApiLoad() {}

    /**
     * Passes plugin host log lines to the mod's log. A null cause logs the line alone.
     */
    static final PluginHost.Log LOG = new PluginHost.Log() {
        @Override
        public void warn(String line, Throwable cause) {
            if (cause == null) Trmt.LOG.warn(line);
            else Trmt.LOG.warn(line, cause);
        }

        @Override
        public void info(String line) {
            Trmt.LOG.info(line);
        }
    };

    private static final PluginHost HOST = new PluginHost(LOG);

    /** Resource path of the API's entry class. */
    static final String API_CLASS = "com/pelnolor/api/TrmtrApi.class";
    static final String MANIFEST = "META-INF/MANIFEST.MF";
    /** Implementation-Title in the manifest of trmtr-api's own jar. */
    static final String API_TITLE = "trmtr-api";
    /** Mod id of trmtr-api's own jar. */
    static final String API_MOD_ID = "trmtr-api";

    /**
     * Set before any work, so a failed start is not tried again. Synchronized start() makes this
     * hold across threads.
     */
    private static boolean started;

    public static PluginHost host() {
        return HOST;
    }

    /** Runs once: installs TRMTR into the API, checks for shading, then loads the plugins. */
    public static synchronized void start() {
        if (started) return;
        started = true;
        // LinkageError is caught as well, so missing or mismatched API classes are logged, not
        // thrown.
        try {
            // Installs TRMTR before any plugin is loaded.
            install(ApiBridge.INSTANCE);
            checkShading();
            DataTable table = DataLoad.table();
            for (DataTable.Plugin plugin : table.plugins()) {
                HOST.load(plugin.className, plugin.source.modId, plugin.namespace,
                    plugin.source.where().replaceFirst("^in ", ""), ApiLoad.class.getClassLoader());
            }
            // Hand over any data the loaded plugins supplied.
            if (!HOST.data().isEmpty()) DataLoad.pluginData(HOST.data());
            String summary = HOST.summary();
            if (summary != null) LOG.info(summary);
        } catch (RuntimeException | LinkageError e) {
            // A failure here is logged and never thrown on into the game's loading.
            Trmt.LOG.warn("TRMTR API: trmtr-api could not be started, so no"
                + " plugin is loaded this session - report this to TRMTR", e);
        }
    }

    /** Hands TRMTR to the API through its non-public static {@code install(Trmtr)}. */
    static void install(Trmtr itself) {
        try {
            // Reflection is needed because install(Trmtr) is not public.
            Method install = TrmtrApi.class.getDeclaredMethod("install", Trmtr.class);
            install.setAccessible(true);
            install.invoke(null, itself);
        } catch (InvocationTargetException e) {
            // The API's install itself threw.
            java.lang.Throwable cause = e.getCause() == null ? e : e.getCause();
            Trmt.LOG.warn("TRMTR API: TRMTR could not be installed into trmtr-api: "
                + cause, cause);
        } catch (ReflectiveOperationException | SecurityException e) {
            // No install(Trmtr) means another jar's copy of the API was loaded.
            Trmt.LOG.warn("TRMTR API: TRMTR could not be installed into"
                + " " + API_MOD_ID + ", whose " + com.pelnolor.api.TrmtrApi.class.getSimpleName()
                + " has no install(Trmtr): another jar's copy of the API was loaded in place of"
                + " TRMTR's own", e);
        }
    }

    /**
     * Warns once when the API was loaded from a jar other than TRMTR's own, and once for each
     * other mod file that carries a copy of the API.
     */
    static void checkShading() {
        File own = locate(Trmt.class);
        File api = locate(TrmtrApi.class);
        // Both locations must be known. Differing files mean the API classes came from another
        // jar.
        if (own != null && api != null && !own.equals(api)) {
            HOST.sayOnce("shaded|" + "loaded", loadedLine(api, own));
        }

        // Each mod file is reported once, by its name.
        for (DataFiles.ModFile mod : DataLoad.modFiles()) {
            if (mod.modIds.contains("pelnolor")) continue;          // TRMTR's own jar carries the API
            if (!carriesApi(mod)) continue;
            // Keyed by file name, so each carrier is warned about at most once.
            HOST.sayOnce("shaded|" + mod.name, carrierLine(mod));
        }
    }

    static String loadedLine(File api, File own) {
        if (isApiJar(api)) {
            return "TRMTR API: " + API_MOD_ID + " was loaded from " + api.getName()
                + ", trmtr-api's own jar for mod developers, rather than from"
                + " TRMTR's own " + own.getName() + ": TRMTR already includes the API, so"
                + " that file is not needed and can be removed";
        }
        return "TRMTR API: " + API_MOD_ID + " was loaded from " + api.getName()
            + ", not from TRMTR's own " + own.getName() + ": that file carries a shaded copy of"
            + " the API, which must not be - report this to that mod";
    }

    static String carrierLine(DataFiles.ModFile mod) {
        if (isApiJar(mod)) {
            return "TRMTR API: " + mod.name + " is trmtr-api's own jar, for mod developers to compile"
                + " against: TRMTR already includes the API, so the file is not needed and can be removed";
        }
        return "TRMTR API: " + mod.name + " (mod " + mod.modIds.get(0) + ") carries its own copy of"
            + " trmtr-api; TRMTR provides the API and a mod must not shade it - report this to that mod";
    }

    /**
     * Whether a mod file is trmtr-api's own jar, known by its mod id or by the title in its
     * manifest, looked for in its root folders and then in its contents.
     */
    static boolean isApiJar(DataFiles.ModFile mod) {
        // A matching mod id decides without reading any file.
        if (mod.modIds.contains(API_MOD_ID)) return true;
        for (Path root : mod.roots) {
            try {
                // A null or unreadable root is skipped, and the remaining roots are still tried.
                if (root == null) continue;
                Path at = root.resolve(MANIFEST);
                if (!Files.isRegularFile(at)) continue;
                try (InputStream in = Files.newInputStream(at)) {
                    if (titled(new Manifest(in))) return true;
                }
            } catch (IOException | RuntimeException unread) {
                // try the next root
            }
        }
        // Otherwise look inside the file's contents.
        if (mod.contents != null) {
            // A one-element array, since the lambda cannot assign a local.
            boolean[] found = new boolean[1];
            try {
                mod.contents.visit("META-INF", (path, open) -> {
                    // Only the manifest at exactly META-INF/MANIFEST.MF counts.
                    if (!MANIFEST.equals(path)) return;
                    try (InputStream in = open.open()) {
                        if (titled(new Manifest(in))) found[0] = true;
                    } catch (IOException | RuntimeException unread) {
                        // unreadable manifest
                    }
                });
            } catch (RuntimeException unread) {
                // contents could not be read
            }
            if (found[0]) return true;
        }
        return false;
    }

    /** Whether a jar file or class folder is trmtr-api's own jar, by the title in its manifest. */
    static boolean isApiJar(File file) {
        if (file == null) return false;
        try {
            // A class folder has its manifest read from the file. A jar is read through JarFile
            // below.
            if (file.isDirectory()) {
                File manifest = new File(file, MANIFEST);
                if (!manifest.isFile()) return false;
                try (InputStream in = new FileInputStream(manifest)) {
                    return titled(new Manifest(in));
                }
            }
            if (!file.isFile()) return false;
            try (JarFile jar = new JarFile(file)) {
                // getManifest returns null for a jar without one, which titled() treats as not the
                // API jar.
                return titled(jar.getManifest());
            }
        } catch (IOException | RuntimeException unreadable) {
            return false;
        }
    }

    /** Whether a manifest carries trmtr-api's implementation title. */
    private static boolean titled(Manifest manifest) {
        return manifest != null
            && API_TITLE.equals(manifest.getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_TITLE));
    }

    /** Whether a mod file contains a copy of {@code TrmtrApi}. */
    static boolean carriesApi(DataFiles.ModFile mod) {
        // When contents are known, they alone decide and the roots are not checked.
        if (mod.contents != null) {
            try {
                return mod.contents.contains(API_CLASS);
            } catch (RuntimeException unread) {
                return false;
            }
        }
        // Otherwise look in the mod's root folders.
        for (Path root : mod.roots) {
            try {
                if (root == null) continue;
                if (Files.isRegularFile(root.resolve(API_CLASS))) return true;
            } catch (RuntimeException unread) {
                // a root that cannot be read does not count
            }
        }
        return false;
    }

    /** The jar or folder a class was loaded from, or {@code null} when it cannot be found. */
    static File locate(Class<?> type) {
        try {
            CodeSource source = type.getProtectionDomain().getCodeSource();
            if (source == null || source.getLocation() == null) return null;
            URL at = source.getLocation();
            // Only file URLs map to a File. Any other protocol gives null.
            if (!"file".equals(at.getProtocol())) return null;
            // Absolute, so checkShading compares the two locations as full paths.
            File found = new File(at.toURI()).getAbsoluteFile();
            // A location naming the class file itself: climb one level per part of the class
            // name to reach the folder the package tree starts in.
            if (found.getName().endsWith(".class")) {
                String[] parts = type.getName().split("[.]");
                // Climbs once per name part: /out/com/pelnolor/Trmt.class for com.pelnolor.Trmt
                // climbs 3 times to /out.
                for (int i = parts.length; i > 0 && found != null; i--) found = found.getParentFile();
            }
            return found;
        } catch (Exception unread) {
            // Any failure, such as a malformed location URI, reads as not found.
            return null;
        }
    }
}
