// Stand-in for DataFixerUpper's Schema: the types of data as one data version knows them.
package com.mojang.datafixers.schemas;

import com.mojang.datafixers.DSL;
import com.mojang.datafixers.types.Type;

public class Schema {
    public Type<?> getType(DSL.TypeReference type) {
        return new Type<>(type.typeName());
    }
}
