// Stand-in for the game's MobCategory: only what this mod and the stand-in game call.
package net.minecraft.world.entity;

/** The kind of spawn an entity type counts against. */
public enum MobCategory {
    MONSTER, CREATURE, MISC
}
