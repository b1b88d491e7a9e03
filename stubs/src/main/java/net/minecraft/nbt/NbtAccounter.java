// Stand-in for the game's NbtAccounter: a reading budget; the stand-in keeps no count.
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {}

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
