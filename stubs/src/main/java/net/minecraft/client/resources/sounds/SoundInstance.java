// Stand-in for the game's SoundInstance: only what this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/** A sound to play once. */
public interface SoundInstance {
    SoundEvent sound();
}
