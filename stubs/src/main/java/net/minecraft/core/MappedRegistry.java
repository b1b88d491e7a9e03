// Stand-in for the game's MappedRegistry: an ordered id <-> value table.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class MappedRegistry<T> implements Registry<T> {
    private final Map<Identifier, T> byKey = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new IdentityHashMap<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();
    private boolean frozen;
    private final Map<net.minecraft.tags.TagKey<T>, List<T>> tags = new HashMap<>();
    /** The registry's own key; null for a registry made without one. */
    private final net.minecraft.resources.ResourceKey<?> key;

    public MappedRegistry() {
        this(null);
    }

    public MappedRegistry(net.minecraft.resources.ResourceKey<?> key) {
        this.key = key;
    }

    /** A value's key in this registry; empty for a value not in it. */
    public Optional<net.minecraft.resources.ResourceKey<T>> getResourceKey(T value) {
        Identifier id = keys.get(value);
        return id == null || key == null ? Optional.empty() : Optional.of(net.minecraft.resources.ResourceKey.create(key, id));
    }

    void add(Identifier id, T value) {
        if (frozen) {
            throw new IllegalStateException("Registry is already frozen (trying to add key " + id + ")");
        }
        if (byKey.containsKey(id)) {
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry");
        }
        byKey.put(id, value);
        keys.put(value, id);
        ids.put(value, byId.size());
        byId.add(value);
    }

    /** NeoForge's registry callbacks, by kind; only bake callbacks are told here. */
    private final List<Object> bakeCallbacks = new ArrayList<>();

    public <C> void addCallback(Class<C> kind, C callback) {
        if (kind == net.neoforged.neoforge.registries.callback.BakeCallback.class) {
            bakeCallbacks.add(callback);
        }
    }

    /** NeoForge bakes a registry after registration (and again when ids are synced); its bake callbacks are told. */
    @SuppressWarnings("unchecked")
    public void bake() {
        for (Object callback : bakeCallbacks) {
            ((net.neoforged.neoforge.registries.callback.BakeCallback<T>) callback).onBake(this);
        }
    }

    @Override
    public Identifier getKey(T value) {
        return keys.get(value);
    }

    @Override
    public T getValue(Identifier id) {
        return byKey.get(id);
    }

    @Override
    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byKey.get(id));
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byKey.containsKey(id);
    }

    @Override
    public int getId(T value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    @Override
    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    @Override
    public int size() {
        return byId.size();
    }

    /** Fills a tag with its members, as the game does when the data packs' tags are read. */
    public void bindTag(net.minecraft.tags.TagKey<T> tag, List<T> members) {
        tags.put(tag, new ArrayList<>(members));
    }

    /** The members of a tag, in the order they were bound; none for a tag not bound. */
    public Iterable<Holder<T>> getTagOrEmpty(net.minecraft.tags.TagKey<T> tag) {
        List<Holder<T>> out = new ArrayList<>();
        for (T member : tags.getOrDefault(tag, List.of())) {
            out.add(Holder.direct(member));
        }
        return out;
    }

    /** The tags a value is in. */
    java.util.stream.Stream<net.minecraft.tags.TagKey<T>> tagsHolding(T value) {
        List<net.minecraft.tags.TagKey<T>> holding = new ArrayList<>();
        for (Map.Entry<net.minecraft.tags.TagKey<T>, List<T>> tag : tags.entrySet()) {
            if (tag.getValue().contains(value)) {
                holding.add(tag.getKey());
            }
        }
        return holding.stream();
    }

    /** The tags bound so far. */
    public java.util.stream.Stream<net.minecraft.tags.TagKey<T>> listTagIds() {
        return new ArrayList<>(tags.keySet()).stream();
    }

    public java.util.Set<Identifier> keySet() {
        return java.util.Collections.unmodifiableSet(byKey.keySet());
    }

    @Override
    public Iterator<T> iterator() {
        return java.util.Collections.unmodifiableList(byId).iterator();
    }

    @Override
    public java.util.Set<Map.Entry<net.minecraft.resources.ResourceKey<T>, T>> entrySet() {
        java.util.Set<Map.Entry<net.minecraft.resources.ResourceKey<T>, T>> out = new java.util.LinkedHashSet<>();
        for (Map.Entry<Identifier, T> each : byKey.entrySet()) {
            out.add(Map.entry(net.minecraft.resources.ResourceKey.create(key, each.getKey()), each.getValue()));
        }
        return out;
    }

    @Override
    public java.util.stream.Stream<HolderSet.Named<T>> getTags() {
        List<HolderSet.Named<T>> out = new ArrayList<>();
        for (Map.Entry<net.minecraft.tags.TagKey<T>, List<T>> tag : tags.entrySet()) {
            out.add(new HolderSet.Named<>(tag.getKey(), tag.getValue()));
        }
        return out.stream();
    }
}
