// Stand-in for the game's EntitySpawnReason: only what this mod calls.
package net.minecraft.world.entity;

/** Why an entity is made. */
public enum EntitySpawnReason {
    NATURAL, SPAWN_ITEM_USE, COMMAND, LOAD
}
