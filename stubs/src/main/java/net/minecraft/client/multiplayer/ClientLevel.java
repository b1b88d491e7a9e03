// Stand-in for the game's ClientLevel: only what this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The client's copy of the world it plays in. */
public class ClientLevel extends Level implements net.minecraft.client.renderer.block.BlockAndTintGetter {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }
}
