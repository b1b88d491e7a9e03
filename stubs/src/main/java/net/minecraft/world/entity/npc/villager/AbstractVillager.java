// Stand-in for the game's AbstractVillager: only what this mod calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** The villagers and wandering traders. */
public abstract class AbstractVillager extends Mob {
    protected AbstractVillager(EntityType<?> type, Level level) {
        super(type, level);
    }
}
