// Stand-in for the game's Inventory: only what this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

/** A player's 36 slots: the hotbar's nine first, then the three rows above it. */
public class Inventory extends SimpleContainer {
    public final Player player;

    public Inventory(Player player) {
        super(36);
        this.player = player;
    }
}
