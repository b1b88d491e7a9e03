// Stand-in for DataFixerUpper's DynamicOps: the kind of data a Dynamic holds, such as the game's tags.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
