package com.pelnolor.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * The Golem of Ways, {@link ModEntities#GOLEM_OF_WAYS}: the mob the probe and tooltip mods describe
 * and the golem's screen belongs to.
 */
public class EntityGolemOfWays extends Mob {

    public EntityGolemOfWays(EntityType<? extends EntityGolemOfWays> type, Level level) {
        super(type, level);
    }
}
