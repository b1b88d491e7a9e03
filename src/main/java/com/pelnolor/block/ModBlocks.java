package com.pelnolor.block;

import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * The mod's blocks: the ghost, {@code pelnolor:ghost}, and the ghost of stairs,
 * {@code pelnolor:ghost_stair}. The loaders register them through {@link #register}.
 */
public final class ModBlocks {

    private static volatile Block ghost;
    private static volatile Block[] ghosts = new Block[0];

    private ModBlocks() {
    }

    /**
     * Makes the ghost blocks and hands each to the loader's registrar under its id, while the
     * block registry is open; a second call does nothing.
     */
    public static synchronized void register(BiConsumer<Identifier, Block> registrar) {
        if (ghost != null) {
            return;
        }
        BlockGhost plain = new BlockGhost("ghost", false);
        BlockGhostStair stair = new BlockGhostStair();
        registrar.accept(Identifier.fromNamespaceAndPath("pelnolor", "ghost"), plain);
        registrar.accept(Identifier.fromNamespaceAndPath("pelnolor", "ghost_stair"), stair);
        ghosts = new Block[] {plain, stair};
        ghost = plain;
    }

    /** The ghost block; null before registration. */
    public static Block ghost() {
        return ghost;
    }

    /** Every ghost block; empty before registration, never null. */
    public static Block[] ghosts() {
        return ghosts.clone();
    }

    public static boolean isGhost(Block block) {
        return block instanceof BlockGhost;
    }
}
