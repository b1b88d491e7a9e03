// Stand-in for the game's Registry: only what this mod and the stand-in game call.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public interface Registry<T> extends Iterable<T> {
    Identifier getKey(T value);

    T getValue(Identifier id);

    Optional<T> getOptional(Identifier id);

    boolean containsKey(Identifier id);

    int getId(T value);

    T byId(int id);

    int size();

    /** Every entry under its key. */
    java.util.Set<java.util.Map.Entry<net.minecraft.resources.ResourceKey<T>, T>> entrySet();

    /** Every bound tag with its members. */
    java.util.stream.Stream<HolderSet.Named<T>> getTags();

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        ((MappedRegistry<V>) registry).add(id, value);
        return value;
    }
}
