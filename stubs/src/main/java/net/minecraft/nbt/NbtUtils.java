// Stand-in for the game's NbtUtils: only what this mod and the stand-in game call.
package net.minecraft.nbt;

public final class NbtUtils {
    private NbtUtils() {}

    /** The data version a saved tag carries, or the fallback when it carries none. */
    public static int getDataVersion(CompoundTag tag, int fallback) {
        return tag.getIntOr("DataVersion", fallback);
    }
}
