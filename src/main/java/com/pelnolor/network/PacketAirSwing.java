/*
 * A data-free request that makes the server swing the air-swing tool the player holds. The handler
 * queues its work on the server main thread. There it checks that the main-hand item is an
 * AirSwingTool and that TamperEvents reports the player off cooldown. It then calls the tool's
 * leftClick with the player's floored block position and sneak state.
 */
package com.pelnolor.network;

import com.pelnolor.item.AirSwingTool;
import com.pelnolor.item.TamperEvents;
import com.pelnolor.util.MainThread;

import io.netty.buffer.ByteBuf;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public class PacketAirSwing implements Message {

    /**
     * Nothing is written or read; the packet's arrival alone is the signal.
     */
    @Override public void fromBytes(ByteBuf buf) {}
    @Override public void toBytes(ByteBuf buf) {}

    public static class Handler implements Receiver<PacketAirSwing> {

        @Override
        public void onMessage(final PacketAirSwing message, final ServerPlayer player) {
            final ServerPlayer from = player;
            if (from == null) return;

            MainThread.onServer(new Runnable() {
                @Override public void run() {
                    ItemStack stack = from.getMainHandItem();
                    if (stack == null) return;
                    if (!(stack.getItem() instanceof AirSwingTool)) return;
                    if (!TamperEvents.get().airOffCooldown(from)) return;
                    // Floor rather than an int cast: an x of -0.5 gives block -1, where (int)
                    // would give 0.
                    int x = Mth.floor(from.getX());
                    int y = Mth.floor(from.getY());
                    int z = Mth.floor(from.getZ());
                    ((AirSwingTool) stack.getItem()).leftClick(
                            from.level(), x, y, z, from, stack,
                            from.isShiftKeyDown());
                }
            });
        }
    }
}
