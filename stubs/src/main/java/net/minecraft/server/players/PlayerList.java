// Stand-in for the game's PlayerList: the players on the server and its operators.
package net.minecraft.server.players;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players;
    /** The server's {@code ops.json}, beside its world: the operators by name. */
    private final Path opsFile;
    private final Set<String> ops = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    /** Holds the server's own list of players, and reads its operators. */
    public PlayerList(MinecraftServer server, List<ServerPlayer> players) {
        this.server = server;
        this.players = players;
        this.opsFile = server.getWorldDirectory().resolveSibling("ops.json");
        try {
            if (Files.isRegularFile(opsFile)) {
                for (JsonElement op : JsonParser.parseString(Files.readString(opsFile, StandardCharsets.UTF_8)).getAsJsonArray()) {
                    ops.add(op.getAsJsonObject().get("name").getAsString());
                }
            }
        } catch (IOException failed) {
            throw new UncheckedIOException("Could not read " + opsFile, failed);
        }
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

    /** A player joins: the server lists it with its operator level, and its level holds it. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.operatorLevel = permissionLevel(player.getScoreboardName());
        player.level().addNewPlayer(player);
    }

    /** A player leaves: out of the list and out of its level. */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.level().removePlayerImmediately(player);
    }

    /** An operator, or the owner of a single-player world (its commands allowed), has level 4; anyone else 0. */
    private int permissionLevel(String name) {
        return ops.contains(name) || name.equals(server.singleplayerOwner) ? 4 : 0;
    }

    /** {@code /op} and {@code /deop}: the player is made an operator or no longer one; false when nothing changed. */
    public boolean setOp(String name, boolean op) {
        if (!(op ? ops.add(name) : ops.remove(name))) {
            return false;
        }
        JsonArray list = new JsonArray();
        for (String each : ops) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", each);
            entry.addProperty("level", 4);
            list.add(entry);
        }
        try {
            Files.writeString(opsFile, list.toString(), StandardCharsets.UTF_8);
        } catch (IOException failed) {
            throw new UncheckedIOException("Could not save " + opsFile, failed);
        }
        ServerPlayer playing = getPlayerByName(name);
        if (playing != null) {
            playing.operatorLevel = permissionLevel(playing.getScoreboardName());
        }
        return true;
    }
}
