// Stand-in for the game's ServerPlayer: only what this mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** The player's connection; null for a player no client plays. */
    public ServerGamePacketListenerImpl connection;
    /** The player's operator level: 0 for one who is no operator, 4 at most. */
    public int operatorLevel;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    /** A chat line for this player: to the client of another game that plays it, else the server's output shows it. */
    public void sendSystemMessage(Component message) {
        if (connection != null && connection.remote != null) {
            connection.remote.chat(message);
            return;
        }
        System.out.println("To " + getScoreboardName() + ": " + ChatFormatting.stripFormatting(message.getString()));
    }

    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** The player's account: an id made from the name, as an offline server makes it. */
    public GameProfile getGameProfile() {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + getScoreboardName())
                .getBytes(StandardCharsets.UTF_8)), getScoreboardName());
    }

    /** What the player is allowed, by their operator level. */
    public PermissionSet permissions() {
        return new PermissionSet(operatorLevel);
    }
}
