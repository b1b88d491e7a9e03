// Stand-in for the game's ServerPlayer: only what this mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** The player's connection; null for a player no client plays. */
    public ServerGamePacketListenerImpl connection;
    /** The player's operator level: 0 for one who is no operator, 4 at most. */
    public int operatorLevel;

    /** The menu the player has open; null when none. */
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu;
    /** The title of the open menu, which its screen on the client shows. */
    public Component containerTitle;
    private int containerCounter;
    private ChunkTrackingView chunkTrackingView = ChunkTrackingView.EMPTY;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    /** The chunks the player's client holds, as the level's chunk source last set them. */
    public ChunkTrackingView getChunkTrackingView() {
        return chunkTrackingView;
    }

    public void setChunkTrackingView(ChunkTrackingView view) {
        chunkTrackingView = view;
    }

    /** Makes the menu with the next container id and holds it open; the player's client shows its screen. */
    @Override
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) {
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.createMenu(containerCounter, getInventory(), this);
        containerTitle = provider.getDisplayName();
        return java.util.OptionalInt.of(containerCounter);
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

    /** The source of the commands the player types: the player, with their operator level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(level().getServer(), this, operatorLevel, getScoreboardName());
    }

    /** What the player is allowed, by their operator level. */
    public PermissionSet permissions() {
        return new PermissionSet(operatorLevel);
    }
}
