// Stand-in for the game's LivingEntity: only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level) {
        super(level);
    }

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
