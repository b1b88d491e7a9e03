// Stand-in for the game's MultiPlayerGameMode: what the client's player does that goes to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** The client's side of playing: the player's doings, sent over the connection to the server. */
public class MultiPlayerGameMode {
    /** The server's player at the other end of the in-process connection. */
    private final ServerPlayer server;

    public MultiPlayerGameMode(ServerPlayer server) {
        this.server = server;
    }

    /** A left click on a slot of the open menu; the server's menu of that id does it. */
    public void handleInventoryMouseClick(int containerId, int slotId, Player player) {
        if (server.containerMenu != null && server.containerMenu.containerId == containerId) {
            server.containerMenu.clicked(slotId, server);
        }
    }
}
