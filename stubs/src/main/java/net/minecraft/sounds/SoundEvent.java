// Stand-in for the game's SoundEvent: only what this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** A named sound. */
public record SoundEvent(Identifier location) {
}
