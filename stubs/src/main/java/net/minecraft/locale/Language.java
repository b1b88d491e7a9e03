// Stand-in for the game's Language: only what this mod calls.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** The texts of the one language there is, en_us, read from the mod's lang file on the classpath. */
public class Language {
    private static final Language INSTANCE = new Language("/assets/pelnolor/lang/en_us.json");

    private final Map<String, String> texts = new HashMap<>();

    private Language(String file) {
        try (InputStream in = Language.class.getResourceAsStream(file)) {
            if (in != null) {
                for (Map.Entry<String, JsonElement> each
                        : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    texts.put(each.getKey(), each.getValue().getAsString());
                }
            }
        } catch (java.io.IOException | RuntimeException unreadable) {
            throw new IllegalStateException("Could not read " + file, unreadable);
        }
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    /** The text for the key, unformatted; the key itself when there is none. */
    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return texts.containsKey(key);
    }
}
