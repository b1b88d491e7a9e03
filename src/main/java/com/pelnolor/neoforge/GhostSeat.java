package com.pelnolor.neoforge;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;

/**
 * The square being drawn on this thread, for a ghost model asked without a level and position: the seat mixin
 * fills it around the game's block drawing and empties it after.
 */
public final class GhostSeat
{
    private static final ThreadLocal<BlockAndTintGetter> LEVEL = new ThreadLocal<>();
    private static final ThreadLocal<BlockPos> POS = new ThreadLocal<>();

    private GhostSeat() { }

    public static BlockAndTintGetter level()
    {
        return LEVEL.get();
    }

    public static BlockPos pos()
    {
        return POS.get();
    }

    /** Seats the square about to be drawn; a null level or position empties the seat. */
    public static void seat(BlockAndTintGetter level, BlockPos pos)
    {
        if (level == null || pos == null)
        {
            LEVEL.remove();
            POS.remove();
            return;
        }
        LEVEL.set(level);
        POS.set(pos);
    }
}
