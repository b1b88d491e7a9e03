// Stand-in for the game's Holder: only what this mod calls.
package net.minecraft.core;

/** A value held for a registry. */
public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
