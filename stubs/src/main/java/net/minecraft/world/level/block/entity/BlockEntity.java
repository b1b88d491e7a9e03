// Stand-in for the game's BlockEntity: only what this mod calls (the stand-in world holds none).
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
