package com.pelnolor.client;

import com.pelnolor.client.model.HookTints;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;

/**
 * The ghost blocks' tint: a plugin's colors on the slots {@link HookTints} handed out, the covered
 * block's own tint on the lower ones.
 */
public final class GhostTint {

    private GhostTint() {
    }

    public static BlockTintSource handler() {
        return (state, level, pos, tintIndex) -> {
            if (pos == null) {
                return -1;
            }
            if (tintIndex >= HookTints.FIRST_SLOT) {
                return HookTints.colorOf(pos.asLong(), tintIndex);
            }
            int origin = ClientErosionCache.get().originAt(pos.getX(), pos.getY(), pos.getZ());
            // An unknown covered block has no tint to lend.
            return origin < 0 ? -1
                    : Minecraft.getInstance().getBlockColors().getColor(Block.stateById(origin), level, pos, tintIndex);
        };
    }
}
