// Stand-in for the game's FloatTag: one float value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag implements NumericTag {
    private final float value;

    private FloatTag(float value) {
        this.value = value;
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeFloat(value);
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FloatTag t && t.value == value;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }

    @Override
    public String toString() {
        // Prints the bare number; the game prints SNBT with an f suffix, as 1.5f.
        return String.valueOf(value);
    }
}
