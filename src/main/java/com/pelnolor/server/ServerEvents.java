package com.pelnolor.server;

import com.pelnolor.Trmt;
import com.pelnolor.apiload.ApiHooks;
import com.pelnolor.compat.FtbQuestsChapter;
import com.pelnolor.compat.OriginalInstalled;
import com.pelnolor.compat.WornPath;
import com.pelnolor.erosion.ErosionEngine;
import com.pelnolor.network.TrmtNetwork;
import com.pelnolor.surface.SurfaceRegistry;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Where both loaders hand in the server's events; each goes on to the parts of the mod it
 * concerns. They run on the server thread.
 */
public final class ServerEvents {

    /** Whether the running server's overworld has loaded, so the backups open once a server. */
    private static volatile boolean overworldLoaded;

    private ServerEvents() {
    }

    /** The server is starting: the notices of mods beside this one, the update check, the quest chapter. */
    public static void serverStarting(MinecraftServer server) {
        overworldLoaded = false;
        OriginalInstalled.serverStarting(Trmt.LOG::info);
        WornPath.serverStarting(Trmt.LOG::info);
        UpdateNotice.serverStarting();
        // Writes only when the chapter is wanted and FTB Quests is here.
        FtbQuestsChapter.write();
    }

    /** The server has started: its data packs are read, so the surface map is built from them. */
    public static void serverStarted(MinecraftServer server) {
        SurfaceRegistry.rebuild();
    }

    /** The server has stopped: what was kept for its world goes. */
    public static void serverStopped() {
        overworldLoaded = false;
        WearBackups.get().serverStopped();
        OriginalConversionData.serverStopped();
        FaithfulBrush.forgetAll();
        ApiHooks.dropHeld();
    }

    /** One server tick. */
    public static void serverTicked() {
        MinecraftServer server = Trmt.runningServer();
        WearBackups.get().tick();
        OriginalConversionData.record(server);
        if (server != null) {
            ErosionEngine.get().tick(server);
        }
        // Plugins hear of this tick's changes once it has made them.
        ApiHooks.deliverHeld();
    }

    /** A level has loaded: the overworld, the first time a server loads it, opens the wear backups. */
    public static void levelLoaded(ServerLevel level) {
        if (level == null || !Level.OVERWORLD.equals(level.dimension()) || overworldLoaded) {
            return;
        }
        overworldLoaded = true;
        WearBackups.get().worldLoading(level);
    }

    /** A level has written out; the backups follow the overworld's save. */
    public static void levelSaved(ServerLevel level) {
        WearBackups.get().worldSaved(level);
    }

    /** A player has joined: whatever is owed them at join is told. */
    public static void playerJoined(ServerPlayer player) {
        if (player == null) {
            return;
        }
        boolean operatorOrHost = operatorOrHost(player);
        WearBackups.get().playerJoined(player);
        OriginalConversionData.tellAtJoin(player);
        Predicate<String> say = line -> Notices.say(player, Notices.line(line, ChatFormatting.GRAY, true));
        OriginalInstalled.tellAtJoin(operatorOrHost, say);
        WornPath.tellAtJoin(operatorOrHost, say);
        UpdateNotice.playerJoined(player, operatorOrHost);
    }

    /**
     * A player has left. What is kept of a player (what their client said, the square they stood
     * on) is held weakly and goes with them, so nothing is left to do.
     */
    public static void playerLeft(ServerPlayer player) {
    }

    /** A block was broken: the wear it carried goes with it. */
    public static void blockBroken(Level level, BlockPos pos, BlockState state) {
        if (level == null || pos == null || level.isClientSide()) {
            return;
        }
        ErosionEngine.get().forget(level, pos.getX(), pos.getY(), pos.getZ());
    }

    /** A player started watching a chunk: they are sent its wear. */
    public static void chunkWatched(ServerPlayer player, int chunkX, int chunkZ) {
        if (player != null) {
            TrmtNetwork.chunkWatched(player, chunkX, chunkZ);
        }
    }

    /**
     * An item was taken from a crafting result. Nothing in this edition acts on a craft; the
     * loaders report it all the same.
     */
    public static void crafted(Player player, ItemStack taken) {
    }

    /**
     * An explosion is about to blow up {@code toBlow}: the engine takes reinforced ground that
     * outlasts it out of the list, forgets the wear of what it breaks, and wears the ground it
     * reaches (util.BlastWear).
     */
    public static void exploded(ServerLevel level, double x, double y, double z, float radius,
            List<BlockPos> toBlow) {
        ErosionEngine.get().blasted(level, x, y, z, radius, toBlow);
    }

    /** The server's data packs were read again: the surface map is built anew. */
    public static void dataReloaded() {
        SurfaceRegistry.rebuild();
    }

    /** Block ids moved, the block registry baked again after loading: the surface map is built anew. */
    public static void idsMoved() {
        SurfaceRegistry.rebuild();
    }

    /** Whether the player is a game master, or the host of a single-player world. */
    static boolean operatorOrHost(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        return player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)
                || server != null && server.isSingleplayerOwner(player.nameAndId());
    }
}
