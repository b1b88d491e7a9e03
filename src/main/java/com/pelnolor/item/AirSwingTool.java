package com.pelnolor.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * An item that works when swung: a left click its holder's client passes on to the server, which
 * has no block in it. The server hands it the block the player stands in.
 */
public interface AirSwingTool {

    /**
     * A swing of the item, on the server thread.
     *
     * @param x the block the player's feet are in
     * @param sneaking whether the player sneaked as they swung
     */
    void leftClick(Level level, int x, int y, int z, ServerPlayer player, ItemStack stack, boolean sneaking);
}
