// Stand-in for the game's Holder: only what this mod calls.
package net.minecraft.core;

/** A value held for a registry. */
public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }

    /** A registered value, held with its registry. */
    final class Reference<T> implements Holder<T> {
        private final MappedRegistry<T> registry;
        private final T value;

        public Reference(MappedRegistry<T> registry, T value) {
            this.registry = registry;
            this.value = value;
        }

        @Override
        public T value() {
            return value;
        }

        /** The tags the value is in. */
        public java.util.stream.Stream<net.minecraft.tags.TagKey<T>> tags() {
            return registry.tagsHolding(value);
        }
    }
}
