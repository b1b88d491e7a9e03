// Stand-in for the game's HolderSet: only what this mod calls.
package net.minecraft.core;

import java.util.List;

import net.minecraft.tags.TagKey;

/** A set of registered values. */
public interface HolderSet<T> {
    /** A tag's members, known by the tag's key. */
    record Named<T>(TagKey<T> key, List<T> members) implements HolderSet<T> {
    }
}
