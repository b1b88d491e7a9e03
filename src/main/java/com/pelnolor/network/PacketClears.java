package com.pelnolor.network;

import com.pelnolor.client.ClientErosionCache;

import io.netty.buffer.ByteBuf;

import net.minecraft.server.level.ServerPlayer;

/**
 * Carries no data: the client forgets all the wear the server sent it. It answers each hello, and
 * follows a player into another level.
 */
public class PacketClears implements Message {

    @Override public void fromBytes(ByteBuf buf) {}
    @Override public void toBytes(ByteBuf buf) {}

    public static class Handler implements Receiver<PacketClears> {

        @Override
        public void onMessage(PacketClears message, ServerPlayer player) {
            // Queued from here, as the wear messages are, so the clear keeps its place among them.
            ClientErosionCache.get().worldReplaced();
        }
    }
}
