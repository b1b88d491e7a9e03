// Stand-in for Fabric API's FakePlayer: a server player no client plays.
package net.fabricmc.fabric.api.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    protected FakePlayer(ServerLevel level, String name) {
        super(level, name);
    }
}
