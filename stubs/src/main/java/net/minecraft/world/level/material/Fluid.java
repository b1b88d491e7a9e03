// Stand-in for the game's Fluid: only what this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class Fluid {
    private FluidState defaultState;

    /** The fluid still and full: a source. */
    public FluidState defaultFluidState() {
        if (defaultState == null) defaultState = new FluidState(this);
        return defaultState;
    }

    /** Whether the state is a source; every state the stand-in makes is one (flowing fluid is not modelled). */
    public boolean isSource(FluidState state) {
        return state != null && state.getType() == this && this != Fluids.EMPTY;
    }

    /** The bucket that holds this fluid; air for a fluid no bucket holds. */
    public Item getBucket() {
        return Items.AIR;
    }
}
