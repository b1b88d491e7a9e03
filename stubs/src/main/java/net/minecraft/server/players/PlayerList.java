// Stand-in for the game's PlayerList: the players on the server.
package net.minecraft.server.players;

import java.util.Collections;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players;

    /** Holds the server's own list of players. */
    public PlayerList(List<ServerPlayer> players) {
        this.players = players;
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    /** The player of that name; null when none plays. */
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getScoreboardName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** A player joins: the server lists it and its level holds it. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().addNewPlayer(player);
    }

    /** A player leaves: out of the list and out of its level. */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.level().removePlayerImmediately(player);
    }
}
