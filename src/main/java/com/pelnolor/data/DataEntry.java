package com.pelnolor.data;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One read entry of a data file: the entry's selectors, its values under the names of
 * {@link DataKeys}, and the place it came from, kept for every line about it.
 */
public final class DataEntry {

    /** The table this entry came from. */
    public final DataKind kind;
    /** The source that carried it. */
    public final DataSource source;
    /** The data file within the source. */
    public final String path;
    /** The namespace the file is filed under. */
    public final String namespace;
    /** The entry's place in the file, counting from 1, for a line that says which entry. */
    public final int index;
    /** The entry's first line in the file, for a line that says where to look. */
    public final int line;

    /** What the entry applies to, the selectors that survived the edition filter. */
    public final List<Selector> selectors;
    /** The values read, by the name of {@link DataKeys}; a key the file left out is absent. */
    public final Map<String, Object> values;

    /** A shape's block metadata, or -1 when the entry gave none or the edition reads none. */
    public final int meta;
    /** The props of a shape's {@code state}, or empty when the entry gave none or the edition reads none. */
    public final Map<String, String> state;

    /**
     * Only classes in this package can make an entry.
     */
    DataEntry(DataKind kind, DataSource source, String path, String namespace, int index, int line,
              List<Selector> selectors, Map<String, Object> values, int meta, Map<String, String> state) {
        this.kind = kind;
        this.source = source;
        this.path = path;
        this.namespace = namespace;
        this.index = index;
        this.line = line;
        // Read-only views over the lists the reader built; the reader does not touch those lists
        // after handing them over.
        this.selectors = Collections.unmodifiableList(selectors);
        this.values = Collections.unmodifiableMap(values);
        this.meta = meta;
        this.state = Collections.unmodifiableMap(state);
    }

    /**
     * Where the entry came from, as a person reads it: the source that carries it, the file
     * within it, and the entry and its line.
     */
    public String origin() {
        return source.who() + ", " + path + " entry " + index + " (line " + line + ")";
    }
}
