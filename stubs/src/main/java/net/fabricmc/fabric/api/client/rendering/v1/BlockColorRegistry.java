// Stand-in for Fabric's BlockColorRegistry: only what this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;

/** Gives blocks their tint source in the game's block colours. */
public final class BlockColorRegistry {
    private BlockColorRegistry() {
    }

    public static void register(BlockTintSource source, Block... blocks) {
        Minecraft.getInstance().getBlockColors().register(source, blocks);
    }
}
