// Stand-in for DataFixerUpper's DataFixer: upgrades data of a kind from one data version to another.
package com.mojang.datafixers;

import com.mojang.datafixers.schemas.Schema;
import com.mojang.serialization.Dynamic;

public interface DataFixer {
    /** The schema in force at a schema key ({@link DataFixUtils#makeKey}). */
    Schema getSchema(int key);

    <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion);
}
