package com.pelnolor.erosion;

import com.pelnolor.util.MobWear;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.villager.AbstractVillager;

/**
 * Which mob group an entity belongs to, read from its Java class: an
 * {@code Enemy} is hostile, an {@code AbstractVillager} a villager, any other
 * {@code Mob} passive, and anything else no mob at all.
 */
public final class MobGroups {

    private MobGroups() {
    }

    /** The group an entity belongs to; null when it is no mob at all. */
    public static MobWear.Group groupOf(Entity entity) {
        return entity == null ? null : groupOf(entity.getClass());
    }

    /** The group an entity class belongs to; null when it is no mob at all. */
    public static MobWear.Group groupOf(Class<?> type) {
        // Checks use the class hierarchy, so subclasses fall in their parent's group.
        if (type == null || !Mob.class.isAssignableFrom(type)) {
            return null;
        }
        // Order matters: a class that is both an Enemy and an AbstractVillager counts as hostile.
        if (Enemy.class.isAssignableFrom(type)) {
            return MobWear.Group.HOSTILE;
        }
        if (AbstractVillager.class.isAssignableFrom(type)) {
            return MobWear.Group.VILLAGER;
        }
        return MobWear.Group.PASSIVE;
    }

    /**
     * The entity's type id.
     *
     * @return the entity type id, or null when the registry does not know it
     */
    public static String nameOf(Entity entity) {
        if (entity == null) {
            return null;
        }
        Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return key == null ? null : key.toString();
    }
}
