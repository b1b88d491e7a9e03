// Stand-in for the game's BucketItem: a bucket that holds one fluid.
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    /** The fluid the bucket holds (NeoForge's own addition to the game's class). */
    public Fluid getFluid() {
        return content;
    }
}
