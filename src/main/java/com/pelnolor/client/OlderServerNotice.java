package com.pelnolor.client;

import com.pelnolor.Trmt;
import com.pelnolor.util.OlderServer;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Tells the player they have joined a server that runs an older TRMT
 * Reimagined than this client.
 *
 * <p>
 * At most once per visit. Nothing is said while this game runs its own
 * server.
 */
public final class OlderServerNotice {
    /** True once this visit has been told; reset when the player leaves. */
    private static boolean told;

    private OlderServerNotice() {
    }

    /**
     * Called as the server's rules arrive, with the build that server runs; says
     * the notice if that build is older than this client.
     */
    public static void rulesArrived(boolean tail, int protocol, String build) {
        // At most once per visit.
        if (told) {
            return;
        }
        // Nothing is said while this game runs its own server.
        if (Trmt.runningServer() != null) {
            return;
        }
        if (!OlderServer.older(tail, protocol, build, 3, Trmt.version())) {
            return;
        }
        // Set before showing, so a notice that finds no player yet is still not tried again this
        // visit.
        told = true;
        show(Minecraft.getInstance(), tail, build);
    }

    /** Called when the player leaves a world, so the next visit is told afresh. */
    public static void leave() {
        told = false;
    }

    /** Puts the notice in the player's chat; a player not yet in a world is not. */
    public static void show(Minecraft mc, boolean tail, String build) {
        if (mc == null || mc.player == null) {
            return;
        }
        // The first line becomes the headline and every later line an item under it.
        List<String> lines = OlderServer.lines(tail, Trmt.version(), build);
        for (int i = 0; i < lines.size(); i++) {
            mc.player.sendSystemMessage(i == 0 ? headline(lines.get(i)) : under(lines.get(i)));
        }
        // Without a tail, the server's build is not logged; the fixed text stands in its place.
        Trmt.LOG.info("Older server: told the player that this server runs {}, older than this client's {}",
                tail ? build : "0.9.227 or older",
                Trmt.version());
    }

    /** Dark-gray label, gray words. */
    private static Component headline(String line) {
        // An empty root holds the pieces so that each keeps its own colour.
        MutableComponent root = Component.literal("");
        String mark = "[TRMT: Reimagined] ";
        // The label is stripped before it is added back, so it never shows twice; a line without
        // it still gains the label.
        String words = line.startsWith(mark) ? line.substring(mark.length()) : line;
        root.append(styled(mark, ChatFormatting.DARK_GRAY));
        root.append(styled(words, ChatFormatting.GRAY));
        return root;
    }

    /** Dark-gray dash, gray words. */
    private static Component under(String line) {
        MutableComponent root = Component.literal("");
        String dash = "  - ";
        // The dash is stripped before it is added back, so it never shows twice.
        String words = line.startsWith(dash) ? line.substring(dash.length()) : line;
        root.append(styled(dash, ChatFormatting.DARK_GRAY));
        root.append(styled(words, ChatFormatting.GRAY));
        return root;
    }

    /** A piece of the notice in one colour. */
    private static MutableComponent styled(String text, ChatFormatting color) {
        return Component.literal(text).setStyle(Style.EMPTY.applyFormat(color));
    }
}
