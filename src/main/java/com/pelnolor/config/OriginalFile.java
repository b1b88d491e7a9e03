package com.pelnolor.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A reader for The Roads More Travelled's own config file.
 */
public final class OriginalFile {

    /** The original's own file name. */
    public static final String NAME = "trmt.json";

    /**
     * Volatile so a found() call on another thread sees the latest look.
     */
    private static volatile String found;

    private OriginalFile() {
    }

    /**
     * Reads the original's file in the config folder, if there is one, and
     * holds what it found.
     *
     * @param folder the game's config folder
     * @return the file's text, an empty string for one that cannot be read,
     * or null for no such file
     */
    public static String look(File folder) {
        File file = new File(folder, NAME);
        String text = null;
        // A directory named trmt.json counts as no file.
        if (file.isFile()) {
            try {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException unreadable) {
                // Empty rather than null, which keeps an unreadable file apart from a missing one.
                text = "";
            }
        }
        // Every look overwrites the held text, with null too.
        found = text;
        return text;
    }

    /**
     * What {@link #look} last found.
     *
     * @return the held text, or null for no such file
     */
    public static String found() {
        return found;
    }
}
