// Stand-in for the game's CustomPacketPayload: only what this mod calls.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** A mod's own packet, sent under its type's id. */
public interface CustomPacketPayload {

    Type<? extends CustomPacketPayload> type();

    /** The id a payload travels under. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
