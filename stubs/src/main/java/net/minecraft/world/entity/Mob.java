// Stand-in for the game's Mob: only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private Entity leashHolder;

    protected Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean isLeashed() {
        return leashHolder != null;
    }
}
