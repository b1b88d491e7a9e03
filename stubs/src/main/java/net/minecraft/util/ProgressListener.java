// Stand-in for the game's ProgressListener: only what this mod calls.
package net.minecraft.util;

public interface ProgressListener {
}
