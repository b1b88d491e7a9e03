// Stand-in for the game's SoundManager: only what this mod calls.
package net.minecraft.client.sounds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.resources.sounds.SoundInstance;

/** There is no speaker here: a played sound is written down, so a run can see it was played. */
public class SoundManager {
    private final List<SoundInstance> played = new CopyOnWriteArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }
}
