// Stand-in for the game's SoundInstance: only what this mod calls.
package net.minecraft.client.resources.sounds;

/** A sound to play once. */
public interface SoundInstance {
}
