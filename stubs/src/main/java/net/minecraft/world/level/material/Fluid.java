// Stand-in for the game's Fluid: only what this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class Fluid {
    /** The bucket that holds this fluid; air for a fluid no bucket holds. */
    public Item getBucket() {
        return Items.AIR;
    }
}
