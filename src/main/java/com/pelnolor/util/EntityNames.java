/*
 * Collects the text form of each non-null id in the built-in entity type registry, in the
 * registry's key order, into a new unmodifiable list.
 */
package com.pelnolor.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class EntityNames {
    private EntityNames() {}

    public static List<String> all() {
        List<String> names = new ArrayList<>();
        for (Identifier known : BuiltInRegistries.ENTITY_TYPE.keySet()) {
            if (known != null) {
                names.add(known.toString());
            }
        }
        return Collections.unmodifiableList(names);
    }
}
