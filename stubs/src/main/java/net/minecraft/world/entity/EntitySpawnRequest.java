// Stand-in for the game's EntitySpawnRequest: only what this mod calls.
package net.minecraft.world.entity;

/** How an entity is asked for: the reason, and whether it is made only to be drawn. */
public record EntitySpawnRequest(EntitySpawnReason reason, boolean forPicture) {
}
