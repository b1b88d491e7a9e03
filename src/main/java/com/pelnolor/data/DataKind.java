package com.pelnolor.data;

/**
 * The kinds of mod-data file, named for the folder a file sits in.
 */
public enum DataKind {

    /**
     * Only FAMILIES, SHAPES and WEARERS are server-side. PLUGIN's false does not make it a client
     * kind; it is no folder at all.
     */
    FAMILIES ("families", true),
    LOOKS    ("looks",    false),
    SHAPES   ("shapes",   true),
    WEARERS  ("wearers",  true),
    /** A mod's {@code trmtr/plugin.json}. Not a kind folder. */
    PLUGIN   ("plugin",   false);

    /** The folder under {@code trmtr/}; the file's name for {@link #PLUGIN}. */
    public final String folder;
    /** Whether this kind belongs to the server side rather than the client side. */
    public final boolean server;

    DataKind(String folder, boolean server) {
        this.folder = folder;
        this.server = server;
    }

    /** The kind a {@code trmtr/<folder>/} belongs to, or null for a folder by another name. */
    public static DataKind byFolder(String folder) {
        for (DataKind kind : values()) {
            // PLUGIN is skipped, so a folder named "plugin" has no kind and comes back null.
            if (kind != PLUGIN && kind.folder.equals(folder)) { return kind; }
        }
        return null;
    }

    public String table() {
        return folder;
    }
}
