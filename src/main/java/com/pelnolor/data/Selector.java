package com.pelnolor.data;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One block or entity selector from a file, as written and as parsed.
 *
 * {@link #meta} is {@link #ANY_META} when the selector names every state. {@link #properties} is empty when it listed none.
 * {@link #namespace} is taken from the text.
 */
public final class Selector {
    /**
     * The spellings a format accepts.
     */
    public static final class Forms {
        /** {@code minecraft:stone:1} - one state, by its number. */
        public final boolean meta;
        /** {@code minecraft:furnace[facing=north,lit=true]} */
        public final boolean states;
        /** {@code #mymod:ores} */
        public final boolean tags;
        public final boolean entityTags;

        public Forms(boolean meta, boolean states, boolean tags, boolean entityTags) {
            this.meta = meta;
            this.states = states;
            this.tags = tags;
            this.entityTags = entityTags;
        }

        /** Meta only, as the legacy format spells selectors. */
        public static final Forms LEGACY = new Forms(true, false, false, false);
    }

    /**
     * The groups are: 1 the '#', 2 namespace, 3 path, 4 meta digits or '*', 5 the bracketed
     * property list. A namespace is required, so "stone" alone does not match, and property keys
     * and values are lower-case only.
     */
    private static final Pattern BLOCK = Pattern.compile(
        "^(#)?([-A-Za-z0-9_.]+):([-A-Za-z0-9_./]+)(?::([0-9]+|\\*))?(?:\\[([a-z0-9_]+=[a-z0-9_]+(?:,[a-z0-9_]+=[a-z0-9_]+)*)\\])?$");
    /**
     * This is looser than BLOCK: ':' may appear anywhere and a namespace is optional.
     */
    private static final Pattern ENTITY = Pattern.compile("^#?[-A-Za-z0-9_.:/]+$");

    public static final int ANY_META = -1;

    public final String text;
    public final boolean tag;
    /** Whether the selector names an entity rather than a block. */
    public final boolean entity;
    /** Empty for an entity id that has neither ':' nor '.'. */
    public final String namespace;
    public final String id;

    /** {@link #ANY_META} or 0..15. */
    public final int meta;
    public final Map<String, String> properties;

    private Selector(String text, boolean tag, boolean entity, String namespace, String id, int meta, Map<String, String> properties) {
        this.text = text;
        this.tag = tag;
        this.entity = entity;
        this.namespace = namespace;
        this.id = id;
        this.meta = meta;
        this.properties = properties;
    }

    /** The selector, or null when the text is not a legal block selector. */
    public static Selector block(String text) {
        if (text == null) return null;
        Matcher m = BLOCK.matcher(text);
        if (!m.matches()) return null;
        boolean tag = m.group(1) != null;
        int meta = ANY_META;
        String metaText = m.group(4);
        Map<String, String> properties = Collections.emptyMap();
        // A tag takes neither a meta nor properties.
        if (tag && (metaText != null || m.group(5) != null)) return null;
        // A meta is 0..15; '*' means every state.
        if (metaText != null && !"*".equals(metaText)) {
            // Refusing more than two digits before parsing keeps parseInt from overflowing, and
            // "07" still reads as 7.
            if (metaText.length() > 2) return null;
            meta = Integer.parseInt(metaText);
            if (meta > 15) return null;
        }
        if (m.group(5) != null) {
            TreeMap<String, String> props = new TreeMap<String, String>();
            // The pattern guarantees each pair has a non-empty key, '=' and value, so eq is at
            // least 1.
            for (String pair : m.group(5).split(",")) {
                int eq = pair.indexOf('=');
                // A property written twice is refused, and the TreeMap keeps keys sorted for
                // canonical().
                if (props.put(pair.substring(0, eq), pair.substring(eq + 1)) != null) return null;
            }
            properties = Collections.unmodifiableMap(props);
        }
        // id is always namespace:path without the '#' or meta, e.g. "minecraft:stone:1" gives id
        // "minecraft:stone" and meta 1.
        return new Selector(text, tag, false, m.group(2), m.group(2) + ":" + m.group(3), meta, properties);
    }

    /** The selector, or null when it is not a legal selector for an entity. */
    public static Selector entity(String text) {
        if (text == null || !ENTITY.matcher(text).matches()) return null;
        boolean tag = text.startsWith("#");
        String id = tag ? text.substring(1) : text;
        if (id.isEmpty()) return null;
        // A tag needs a namespace before ':', so "#zombie" and "#:zombie" are refused.
        if (tag && id.indexOf(':') <= 0) return null;
        int colon = id.indexOf(':');
        int dot = id.indexOf('.');
        // The namespace is what precedes the first ':', else the first '.': "minecraft:zombie"
        // gives "minecraft", "mymod.Ghost" gives "mymod".
        String namespace = colon > 0 ? id.substring(0, colon) : dot > 0 ? id.substring(0, dot) : "";
        return new Selector(text, tag, true, namespace, id, ANY_META, Collections.<String, String>emptyMap());
    }

    /** Whether the given forms allow this selector's spelling. */
    public boolean readableIn(Forms forms) {
        // A plain entity id is readable in every format.
        if (entity) return !tag || forms.entityTags;
        if (tag) return forms.tags;
        // A '*' meta is stored as ANY_META, so "minecraft:stone:*" needs no meta form.
        if (meta != ANY_META && !forms.meta) return false;
        if (!properties.isEmpty() && !forms.states) return false;
        return true;
    }

    /**
     * Whether the given block state is among those this selector takes.
     */
    public boolean matches(String blockId, int stateMeta, Map<String, String> state, Collection<String> tagsOfBlock) {
        if (entity) return false;
        // A tag is matched on the tag list alone; block id, meta and state are not looked at.
        if (tag) return tagsOfBlock != null && tagsOfBlock.contains(id);
        if (!id.equals(blockId)) return false;
        if (meta != ANY_META && meta != stateMeta) return false;
        if (!properties.isEmpty()) {
            if (state == null) return false;
            for (Map.Entry<String, String> wanted : properties.entrySet()) {
                // Every listed property must be present with that value, and properties the state
                // has beyond these are ignored.
                if (!wanted.getValue().equals(state.get(wanted.getKey()))) return false;
            }
        }
        return true;
    }

    public boolean matchesEntity(String entityId, Collection<String> tagsOfEntity) {
        if (!entity) return false;
        if (tag) return tagsOfEntity != null && tagsOfEntity.contains(id);
        return id.equals(entityId);
    }

    /**
     * One spelling of the selector: the id, the meta unless it is any, and the properties sorted by key. Two texts that select
     * the same thing give the same canonical form.
     */
    public String canonical() {
        StringBuilder out = new StringBuilder();
        if (tag) out.append('#');
        out.append(id);
        // "minecraft:stone:07" and "minecraft:stone:7" both give "minecraft:stone:7", while
        // "minecraft:stone:*" gives "minecraft:stone".
        if (meta != ANY_META) out.append(':').append(meta);
        if (!properties.isEmpty()) {
            out.append('[');
            boolean first = true;
            for (Map.Entry<String, String> each : properties.entrySet()) {
                if (!first) out.append(',');
                out.append(each.getKey()).append('=').append(each.getValue());
                first = false;
            }
            out.append(']');
        }
        return out.toString();
    }

    @Override
    public String toString() { return text; }
}
