package com.pelnolor.network;

import net.minecraft.server.level.ServerPlayer;

/**
 * Handles a received {@link Message}. Implementations queue any world work
 * onto the main thread themselves.
 */
public interface Receiver<T extends Message> {

    /**
     * player may be null; the handlers check it before use.
     */
    void onMessage(T message, ServerPlayer player);
}
