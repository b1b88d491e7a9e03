// Stand-in for the game's ValueOutput: what an entity writes when it is saved, into a compound tag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class ValueOutput {
    private final CompoundTag tag;

    /** Writes into the tag. */
    public ValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    public void putDouble(String key, double value) {
        tag.put(key, DoubleTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        tag.putBoolean(key, value);
    }

    public void putString(String key, String value) {
        tag.putString(key, value);
    }

    /** A list under the key, each value written by the codec. */
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = new ListTag();
        tag.put(key, list);
        return value -> list.add((Tag) codec.encode(value));
    }

    /** A list being written. */
    public interface TypedOutputList<T> {
        void add(T value);
    }
}
