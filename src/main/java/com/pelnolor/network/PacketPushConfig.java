package com.pelnolor.network;

import com.pelnolor.config.ConfigFile;
import com.pelnolor.config.ConfigReload;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.util.ClientSettingRules;
import com.pelnolor.util.MainThread;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * An operator's settings, pushed to the server: lines of category, name and value split by tabs,
 * a list's items joined by U+001F. A player's own client settings stay behind.
 */
public class PacketPushConfig implements Message {

    /** The most bytes one message carries, under the 32767 a client may send in one payload. */
    static final int MOST_BYTES = 30_000;

    List<String> lines = new ArrayList<>();

    public PacketPushConfig() {}
    PacketPushConfig(List<String> lines) { this.lines = lines; }

    /**
     * Whether a setting goes to the server: not one a player keeps as their own, and not the
     * rules the server's own command keeps.
     */
    public static boolean travels(String category, String key) {
        return !ClientSettingRules.settable(category, key) && !ClientSettingRules.CATEGORY.equals(category);
    }

    /** Whether a line fits in a message on its own. */
    public static boolean fits(String line) {
        return line != null && 4 + size(line) <= MOST_BYTES;
    }

    /** A line's bytes on the wire: its length, then its UTF-8. */
    private static int size(String line) {
        return 2 + line.getBytes(StandardCharsets.UTF_8).length;
    }

    /** The lines in as few messages as hold them, in their order. */
    static List<PacketPushConfig> parts(List<String> lines) {
        List<PacketPushConfig> out = new ArrayList<>();
        PacketPushConfig part = new PacketPushConfig();
        int bytes = 4;
        for (String line : lines) {
            if (!fits(line)) continue;
            if (bytes + size(line) > MOST_BYTES) {
                out.add(part);
                part = new PacketPushConfig();
                bytes = 4;
            }
            part.lines.add(line);
            bytes += size(line);
        }
        if (!part.lines.isEmpty()) out.add(part);
        return out;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        int count = buf.readInt();
        for (int i = 0; i < count; i++) {
            lines.add(Packets.readText(buf));
        }
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(lines.size());
        for (String line : lines) {
            Packets.writeText(buf, line);
        }
    }

    /**
     * Puts the lines that travel into the server's settings, writes the file and applies it on a
     * later tick; only an operator may.
     */
    static void take(ServerPlayer player, List<String> lines) {
        if (!player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
            player.sendSystemMessage(Component.literal(ChatFormatting.RED
                    + "Only an operator can push settings to this server."));
            return;
        }
        ConfigFile config = TrmtConfig.raw();
        if (config == null) return;
        int taken = 0;
        for (String line : lines) {
            String[] parts = line.split("\t", 3);
            if (parts.length < 3 || !travels(parts[0], parts[1]) || !config.hasCategory(parts[0])) continue;
            ConfigFile.Setting setting = config.getCategory(parts[0]).get(parts[1]);
            // Only settings the server has are taken.
            if (setting == null) continue;
            if (setting.isList()) {
                // An empty value is an empty list.
                setting.set(parts[2].isEmpty() ? new String[0] : parts[2].split("\u001F", -1));
            } else {
                setting.set(parts[2]);
            }
            taken++;
        }
        if (taken > 0) {
            ConfigReload.fromGuiDeferred();
            // The rules the server carries may have changed with them.
            TrmtNetwork.sendServerRules();
        }
        player.sendSystemMessage(Component.literal(ChatFormatting.AQUA + "The server took " + taken + " of the "
                + lines.size() + " settings pushed."));
    }

    public static class Handler implements Receiver<PacketPushConfig> {

        @Override
        public void onMessage(final PacketPushConfig message, ServerPlayer player) {
            final ServerPlayer from = player;
            if (from == null) return;
            MainThread.onServer(new Runnable() {
                @Override public void run() { take(from, message.lines); }
            });
        }
    }
}
