// Stand-in for Fabric Loader's own loader: finds every fabric.mod.json on the class path,
// holds the mods they describe and makes their entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static FabricLoaderImpl INSTANCE;

    private final Path gameDir;
    private final EnvType env;
    private final Map<String, Mod> mods = new LinkedHashMap<>();

    public FabricLoaderImpl(Path gameDir, EnvType env, ClassLoader classes) throws IOException {
        this.gameDir = gameDir;
        this.env = env;
        // the game, the loader, the API and Java stand here as mods, as the real loader lists them
        for (String[] builtin : new String[][] {{"minecraft", "26.3"}, {"java", "17"},
                {"fabricloader", "0.17.0"}, {"fabric-api", "0.130.0+26.3"}}) {
            JsonObject json = new JsonObject();
            json.addProperty("id", builtin[0]);
            json.addProperty("version", builtin[1]);
            // The java mod is given the fixed version 17 here, whereas Fabric Loader's built-in
            // java mod reports the running JVM's version.
            mods.put(builtin[0], new Mod(json, List.of()));
        }
        Enumeration<URL> found = classes.getResources("fabric.mod.json");
        while (found.hasMoreElements()) {
            URL url = found.nextElement();
            JsonObject json;
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(in).getAsJsonObject();
            }
            Mod mod = new Mod(json, List.of(rootOf(url)));
            // A second fabric.mod.json with an id already held is skipped without a word, and
            // declared dependencies are never checked; Fabric Loader instead stops with an error
            // on a duplicate id or an unmet dependency.
            mods.putIfAbsent(mod.getMetadata().getId(), mod);
        }
    }

    /** A stand-in mod the start was told is present: loaded, with no files of its own. */
    public void present(String id) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("version", "stand-in");
        mods.putIfAbsent(id, new Mod(json, List.of()));
    }

    /** A start's {@code --build}: the mod reports this version, as a jar of that build would. */
    public void build(String id, String version) {
        mods.get(id).json.addProperty("version", version);
    }

    private static Path rootOf(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if ("jar".equals(uri.getScheme())) {
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException already) {
                    fs = FileSystems.getFileSystem(uri);
                }
                return fs.getPath("/");
            }
            return Paths.get(uri).getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** The mixin configs the mods name, in mod order. */
    public List<String> mixinConfigs() {
        List<String> out = new ArrayList<>();
        for (Mod mod : mods.values()) {
            JsonElement mixins = mod.json.get("mixins");
            if (mixins != null) {
                for (JsonElement e : mixins.getAsJsonArray()) {
                    String config = e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString();
                    String side = e.isJsonObject() && e.getAsJsonObject().has("environment")
                            ? e.getAsJsonObject().get("environment").getAsString() : "*";
                    if (side.equals("*") || side.equalsIgnoreCase(env.name())) {
                        out.add(config);
                    }
                }
            }
        }
        return out;
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableCollection(mods.values());
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (String id : mods.keySet()) {
            out.addAll(getEntrypoints(id, key, type));
        }
        return out;
    }

    /** One mod's entrypoints for the key (the real loader's entrypoint containers name the mod of each). */
    public <T> List<T> getEntrypoints(String modId, String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        Mod mod = mods.get(modId);
        JsonObject entrypoints = mod.json.getAsJsonObject("entrypoints");
        JsonArray list = entrypoints == null ? null : entrypoints.getAsJsonArray(key);
        for (JsonElement e : list == null ? new JsonArray() : list) {
            String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
            try {
                // Only a plain class name with an accessible no-argument constructor works: any
                // adapter field is ignored, and Fabric's Class::member form for static fields and
                // methods fails here, wrapped in a RuntimeException.
                Class<?> c = Class.forName(name, true, Thread.currentThread().getContextClassLoader());
                out.add(type.cast(c.getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException | LinkageError failed) {
                throw new RuntimeException("Could not make entrypoint " + name + " of mod " + modId + " for '" + key + "'",
                        failed);
            }
        }
        return out;
    }

    private static final class Mod implements ModContainer, ModMetadata {
        private final JsonObject json;
        private final List<Path> roots;

        Mod(JsonObject json, List<Path> roots) {
            this.json = json;
            this.roots = roots;
        }

        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public List<Path> getRootPaths() {
            return roots;
        }

        @Override
        public String getId() {
            return json.get("id").getAsString();
        }

        @Override
        public String getName() {
            return json.has("name") ? json.get("name").getAsString() : getId();
        }

        @Override
        public Version getVersion() {
            String version = json.get("version").getAsString();
            return () -> version;
        }
    }
}
