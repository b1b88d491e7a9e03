// Stand-in for the game's CommandSourceStack: only what this mod calls.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

/** Who runs a command: the server's console, or an entity (a player), with a permission level. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final PermissionSet permissions;
    private final String textName;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel, String textName) {
        this.server = server;
        this.entity = entity;
        this.permissions = new PermissionSet(permissionLevel);
        this.textName = textName;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The entity running the command; null for the console. */
    public Entity getEntity() {
        return entity;
    }

    /** The player running the command; null when it is not a player. */
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer ? (ServerPlayer) entity : null;
    }

    /** The level the command runs in: its entity's, or the overworld for the console. */
    public ServerLevel getLevel() {
        return entity != null && entity.level() instanceof ServerLevel level ? level : server.overworld();
    }

    public PermissionSet permissions() {
        return permissions;
    }

    /** Tells the source; telling the other operators too is not stood in. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        tell(message.get());
    }

    /** Tells the source, in red. */
    public void sendFailure(Component message) {
        tell(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    /** A player hears it in chat, the console prints it; another entity hears nothing. */
    private void tell(Component message) {
        if (entity == null) {
            server.sendSystemMessage(message);
        } else if (getPlayer() != null) {
            getPlayer().sendSystemMessage(message);
        }
    }
}
