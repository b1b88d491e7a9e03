// Stand-in for the game's CompoundTag: named tags in insertion order, with the 26.x getters.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class CompoundTag implements Tag {
    /** Hands a compound through as itself. */
    public static final Codec<CompoundTag> CODEC = Codec.of(tag -> tag, tag -> (CompoundTag) tag);

    /**
     * Keeps insertion order, which the game's compound, backed by a plain hash map, does not
     * promise.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    /**
     * Accepts a null value here; the game throws IllegalArgumentException when a null value is put
     * under a key.
     */
    public Tag put(String key, Tag value) {
        return tags.put(key, value);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public void putByte(String key, byte v) {
        put(key, ByteTag.valueOf(v));
    }

    public void putInt(String key, int v) {
        put(key, IntTag.valueOf(v));
    }

    public void putLong(String key, long v) {
        put(key, LongTag.valueOf(v));
    }

    public void putBoolean(String key, boolean v) {
        put(key, ByteTag.valueOf((byte) (v ? 1 : 0)));
    }

    public void putString(String key, String v) {
        put(key, StringTag.valueOf(v));
    }

    public void putByteArray(String key, byte[] v) {
        put(key, new ByteArrayTag(v));
    }

    public void putLongArray(String key, long[] v) {
        put(key, new LongArrayTag(v));
    }

    private Optional<Number> number(String key) {
        return tags.get(key) instanceof NumericTag n ? Optional.of(n.box()) : Optional.empty();
    }

    public Optional<Byte> getByte(String key) {
        return number(key).map(Number::byteValue);
    }

    public byte getByteOr(String key, byte fallback) {
        return getByte(key).orElse(fallback);
    }

    public Optional<Integer> getInt(String key) {
        return number(key).map(Number::intValue);
    }

    public int getIntOr(String key, int fallback) {
        return getInt(key).orElse(fallback);
    }

    public Optional<Long> getLong(String key) {
        return number(key).map(Number::longValue);
    }

    public long getLongOr(String key, long fallback) {
        return getLong(key).orElse(fallback);
    }

    public Optional<Boolean> getBoolean(String key) {
        return getByte(key).map(b -> b != 0);
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return getBoolean(key).orElse(fallback);
    }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof StringTag s ? Optional.of(s.value()) : Optional.empty();
    }

    public String getStringOr(String key, String fallback) {
        return getString(key).orElse(fallback);
    }

    public Optional<byte[]> getByteArray(String key) {
        return tags.get(key) instanceof ByteArrayTag a ? Optional.of(a.getAsByteArray()) : Optional.empty();
    }

    public Optional<long[]> getLongArray(String key) {
        return tags.get(key) instanceof LongArrayTag a ? Optional.of(a.getAsLongArray()) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    public Optional<ListTag> getList(String key) {
        return tags.get(key) instanceof ListTag l ? Optional.of(l) : Optional.empty();
    }

    public ListTag getListOrEmpty(String key) {
        return getList(key).orElseGet(ListTag::new);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Prints the map's own form, not the SNBT text the game prints for a compound.
        return tags.toString();
    }
}
