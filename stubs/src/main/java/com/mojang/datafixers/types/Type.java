// Stand-in for DataFixerUpper's Type: a kind of data as a schema reads it; the stand-in game's types read any value.
package com.mojang.datafixers.types;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;

public class Type<A> {
    private final String name;

    public Type(String name) {
        this.name = name;
    }

    /** The value as this type reads it; the stand-in's types take every value as it is. */
    public <T> DataResult<Dynamic<T>> readTyped(Dynamic<T> input) {
        return DataResult.success(input);
    }

    @Override
    public String toString() {
        return name;
    }
}
