// Stand-in for the game's StringRepresentable: only what this mod calls.
package net.minecraft.util;

/** A value with the name it is written as, as in block state properties. */
public interface StringRepresentable {
    String getSerializedName();
}
