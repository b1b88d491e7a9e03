// Stand-in for the game's ValueInput: what a saved entity is read back from, out of a compound tag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.Tag;

public final class ValueInput {
    private final CompoundTag tag;

    /** Reads from the tag. */
    public ValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public double getDoubleOr(String key, double fallback) {
        return tag.get(key) instanceof DoubleTag value ? value.value() : fallback;
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.getBooleanOr(key, fallback);
    }

    public Optional<String> getString(String key) {
        return tag.getString(key);
    }

    /** The list under the key, each value read by the codec; empty when there is none. */
    public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        List<T> values = new ArrayList<>();
        for (Tag each : tag.getListOrEmpty(key)) {
            values.add(codec.decode(each));
        }
        return values::iterator;
    }

    /** A list read back. */
    public interface TypedInputList<T> extends Iterable<T> {
        @Override
        Iterator<T> iterator();
    }
}
