// Stand-in for the game's ProfilerFiller: only what this mod calls.
package net.minecraft.util.profiling;

/** Where timings would be noted; the stand-in notes none. */
public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {};
}
