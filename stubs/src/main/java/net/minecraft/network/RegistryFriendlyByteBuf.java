// Stand-in for the game's RegistryFriendlyByteBuf: only what this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The buffer play payloads travel in; the stand-in carries no registries. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
