// Stand-in for DataFixerUpper's DSL: only the names of the kinds of data a fixer upgrades.
package com.mojang.datafixers;

public interface DSL {
    @FunctionalInterface
    interface TypeReference {
        String typeName();
    }
}
