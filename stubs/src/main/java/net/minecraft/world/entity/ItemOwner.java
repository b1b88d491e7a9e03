// Stand-in for the game's ItemOwner: only what this mod calls.
package net.minecraft.world.entity;

/** Whoever holds or shows an item: a living entity, an item frame, ... */
public interface ItemOwner {
}
