package com.pelnolor.data;

/**
 * Where a file came from, and therefore which kinds it may carry.
 */
public final class DataSource {

    /**
     * Layers: MOD_JAR and PLUGIN 1, both packs 2, CONFIG 3.
     */
    public enum Type {
        /** A mod jar's {@code trmtr/} folder. */
        MOD_JAR (1),
        /** A mod's plugin. */
        PLUGIN  (1),
        /** A resource pack. */
        RESOURCE_PACK (2),
        /** A data pack. */
        DATA_PACK (2),
        /** The config folder. */
        CONFIG  (3);

        /** The layer the source is sorted by; lower layers are read first. */
        public final int layer;

        Type(int layer) { this.layer = layer; }

        /** Whether this kind of source may carry {@code kind} at all. */
        public boolean accepts(DataKind kind) {
            // MOD_JAR takes every kind, PLUGIN included. PLUGIN and CONFIG take all but PLUGIN. A
            // resource pack takes LOOKS only. A data pack takes FAMILIES, SHAPES and WEARERS, the
            // kinds whose server flag is set.
            switch (this) {
                case MOD_JAR:       return true;
                case PLUGIN:        return kind != DataKind.PLUGIN; // a plugin does not register a plugin
                case RESOURCE_PACK: return kind == DataKind.LOOKS;
                case DATA_PACK:     return kind == DataKind.FAMILIES || kind == DataKind.SHAPES || kind == DataKind.WEARERS;
                case CONFIG:
                default:            return kind != DataKind.PLUGIN;
            }
        }
    }

    public final Type type;
    /** The source's name: a jar file's name, a pack's name, or a config file's path. */
    public final String name;
    /** The mod the source belongs to, where there is one; null for packs and the config folder. */
    public final String modId;
    /** The pack's position as handed in from outside; zero for what is not a pack. */
    public final int order;

    private DataSource(Type type, String name, String modId, int order) {
        this.type = type;
        // name is never null; modId may be.
        this.name = name == null ? "" : name;
        this.modId = modId;
        this.order = order;
    }

    public static DataSource modJar(String fileName, String modId) {
        return new DataSource(Type.MOD_JAR, fileName, modId, 0);
    }

    /** The plugin of the mod carrying {@code modId}. */
    public static DataSource plugin(String modId) {
        // A plugin has no file of its own, so it is named by its mod id.
        return new DataSource(Type.PLUGIN, modId, modId, 0);
    }

    public static DataSource resourcePack(String packName, int position) {
        return new DataSource(Type.RESOURCE_PACK, packName, null, position);
    }

    public static DataSource dataPack(String packName, int position) {
        return new DataSource(Type.DATA_PACK, packName, null, position);
    }

    public static DataSource config(String where) {
        return new DataSource(Type.CONFIG, where, null, 0);
    }

    public int layer() { return type.layer; }

    /** Said where a file is read. */
    public String where() {
        switch (type) {
            case MOD_JAR:       return "in " + name + " (mod " + modId + ")";
            case PLUGIN:        return "from the plugin of mod " + modId;
            case RESOURCE_PACK: return "in resource pack " + name;
            case DATA_PACK:     return "in data pack " + name;
            case CONFIG:
            default:            return "in the config folder";
        }
    }

    /** Who this source is: a mod, or a pack named. */
    public String who() {
        switch (type) {
            case MOD_JAR:
            case PLUGIN:        return "mod " + modId;
            case RESOURCE_PACK:
            case DATA_PACK:     return "pack " + name;
            case CONFIG:
            default:            return "the config folder";
        }
    }

    /** Whom a warning about this source should go to. */
    public String reportTo() {
        switch (type) {
            case MOD_JAR:
            case PLUGIN:        return "report this to that mod";
            case RESOURCE_PACK:
            case DATA_PACK:     return "report this to that pack's author";
            case CONFIG:
            default:            return "correct that file in the config folder";
        }
    }

    /** A stable identity for the session-wide warning guard. */
    public String id() { return type.name() + '|' + name + '|' + (modId == null ? "" : modId); }

    @Override
    public String toString() { return who(); }
}
