package com.pelnolor.network;

import com.pelnolor.Trmt;
import com.pelnolor.config.ClientSettingsBook;
import com.pelnolor.config.ClientSettingsHeld;
import com.pelnolor.config.ConfigFile;
import com.pelnolor.config.FaithfulProfile;
import com.pelnolor.config.ServerRules;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.erosion.ChunkErosionData;
import com.pelnolor.erosion.ErosionKey;
import com.pelnolor.erosion.ErosionStore;
import com.pelnolor.util.ClientSettingRules;
import com.pelnolor.util.MainThread;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * What travels between server and client, on the channel a loader gives. The server keeps what each
 * player's client said in its hello and which chunks it watches, and sends those who want it the
 * wear; the client says hello, answers asks and keeps count of the clears it is owed.
 */
public final class TrmtNetwork {

    /** The protocol this build speaks; a hello names the client's. */
    static final int PROTOCOL = 3;

    /** How a loader sends a message. */
    public interface Channel {
        void sendTo(Message message, ServerPlayer player);
        void sendToServer(Message message);
    }

    private static volatile Channel channel;

    private TrmtNetwork() {}

    public static void use(Channel which) {
        channel = which;
    }

    /** Nothing is sent before a loader gave its channel. */
    static void send(Message message, ServerPlayer player) {
        Channel on = channel;
        if (on != null) on.sendTo(message, player);
    }

    static void sendToServer(Message message) {
        Channel on = channel;
        if (on != null) on.sendToServer(message);
    }

    // ─── The server ──────────────────────────────────────────────────────────────────────────

    /** What a player's client said in its hello, and what the server keeps for that player. */
    private static final class Heard {
        volatile boolean hello;
        volatile boolean wanted;
        volatile int protocol = 1;
        volatile boolean probeLines = true;
        volatile int clientRules;
        /** The level whose chunks the player watches, and those chunks; server thread only. */
        Level watchedIn;
        final LongOpenHashSet watched = new LongOpenHashSet();
        /** The settings ask awaiting its copy (0 for none), and its strength; server thread only. */
        int ask;
        ClientSettingRules.Strength asked;
    }

    /**
     * By the player's connection, which outlives the player object on a respawn (by the player where
     * it has none). Weak, so a player who left drops out; synchronized, because hellos are heard on
     * the network thread.
     */
    private static final Map<Object, Heard> HEARD = Collections.synchronizedMap(new WeakHashMap<>());

    /** The settings the server's own rules carry to its players, by {@code category.key}. */
    private static final String[] CARRIED = {"presets." + FaithfulProfile.SWITCH, "client.settleOnWornGround"};

    private static final AtomicInteger ASKS = new AtomicInteger();

    /** This tick's wear deltas, by level and chunk, sent together at the start of the next tick. */
    private static final Map<ServerLevel, Map<Long, PacketWearDelta>> DELTAS = new LinkedHashMap<>();

    /** The server that will send the deltas held, or null when none is due. */
    private static MinecraftServer deltasOn;

    private static Object heardBy(Player player) {
        return player instanceof ServerPlayer sp && sp.connection != null ? sp.connection : player;
    }

    private static Heard heard(Player player) {
        return HEARD.computeIfAbsent(heardBy(player), k -> new Heard());
    }

    public static void rememberWanted(ServerPlayer player, boolean wanted) {
        Heard heard = heard(player);
        heard.wanted = wanted;
        heard.hello = true;
    }

    public static void rememberProtocol(ServerPlayer player, int protocol) {
        heard(player).protocol = protocol;
    }

    public static void rememberProbeLines(ServerPlayer player, boolean probeLines) {
        heard(player).probeLines = probeLines;
    }

    public static void rememberClientRules(ServerPlayer player, int clientRules) {
        heard(player).clientRules = clientRules;
    }

    /** Whether the player's client draws the wear this protocol sends. */
    private static boolean overlays(Heard heard) {
        return heard != null && heard.wanted && heard.protocol >= PROTOCOL;
    }

    /**
     * Answers a hello: the server's rules, the client-setting rules when the client reads them, a
     * clear, which the client counts on, and then the wear of the chunks it watches.
     */
    public static void answerHello(ServerPlayer player) {
        Heard heard = heard(player);
        send(new PacketServerRules(carried(), Trmt.version()), player);
        if (heard.clientRules >= 1) {
            send(new PacketClientSettingsRules(ClientSettingRules.encode(ClientSettingsBook.rules())), player);
        }
        send(new PacketClears(), player);
        ServerLevel level = player.level();
        if (!overlays(heard) || heard.watchedIn != level) return;
        ErosionStore store = ErosionStore.get();
        int index = store.indexOf(level);
        for (long key : heard.watched) {
            int cx = ChunkPos.getX(key);
            int cz = ChunkPos.getZ(key);
            send(PacketChunkOverlay.of(level, cx, cz, store.getChunk(index, cx, cz), false), player);
        }
    }

    /**
     * A chunk was sent to the player: it is watched from now on, and its wear goes along when the
     * client wants it. Moving to another level starts the watch anew and clears the client.
     */
    public static void chunkWatched(ServerPlayer player, int chunkX, int chunkZ) {
        Heard heard = heard(player);
        ServerLevel level = player.level();
        if (heard.watchedIn != level) {
            boolean moved = heard.watchedIn != null;
            heard.watched.clear();
            heard.watchedIn = level;
            if (moved && overlays(heard)) send(new PacketClears(), player);
        }
        heard.watched.removeIf((long k) -> !player.getChunkTrackingView().contains(ChunkPos.getX(k), ChunkPos.getZ(k)));
        heard.watched.add(ChunkPos.asLong(chunkX, chunkZ));
        if (!overlays(heard)) return;
        ErosionStore store = ErosionStore.get();
        send(PacketChunkOverlay.of(level, chunkX, chunkZ, store.getChunk(store.indexOf(level), chunkX, chunkZ), false),
                player);
    }

    /** The players who watch the chunk and want its wear. */
    private static List<ServerPlayer> watchers(ServerLevel level, int chunkX, int chunkZ) {
        List<ServerPlayer> out = new ArrayList<>();
        long key = ChunkPos.asLong(chunkX, chunkZ);
        for (ServerPlayer player : level.getServer().getPlayers()) {
            Heard heard = HEARD.get(heardBy(player));
            if (overlays(heard) && heard.watchedIn == level && heard.watched.contains(key)
                    && player.getChunkTrackingView().contains(chunkX, chunkZ)) out.add(player);
        }
        return out;
    }

    /** Sends a chunk's records again, whole, to those who watch it. */
    public static void sendChunkToWatchers(ServerLevel level, int chunkX, int chunkZ, ChunkErosionData data,
            boolean restated) {
        List<ServerPlayer> watching = watchers(level, chunkX, chunkZ);
        if (watching.isEmpty()) return;
        PacketChunkOverlay overlay = PacketChunkOverlay.of(level, chunkX, chunkZ, data, restated);
        for (ServerPlayer player : watching) send(overlay, player);
    }

    /**
     * A square's wear changed: held with the rest of this tick's for its chunk, and sent at the
     * start of the next tick.
     */
    public static void sendDelta(Level level, int x, int y, int z, short packed) {
        if (!(level instanceof ServerLevel)) return;
        ServerLevel server = (ServerLevel) level;
        long chunk = ChunkPos.asLong(x >> 4, z >> 4);
        DELTAS.computeIfAbsent(server, l -> new LinkedHashMap<>())
                .computeIfAbsent(chunk, k -> new PacketWearDelta(x >> 4, z >> 4))
                .add(ErosionKey.packWorld(x, y, z), packed, Block.getId(level.getBlockState(new BlockPos(x, y, z))));
        // Once a server: a server started since takes on what an earlier one left unsent.
        if (deltasOn != server.getServer()) {
            deltasOn = server.getServer();
            MainThread.onServer(TrmtNetwork::sendDeltas);
        }
    }

    private static void sendDeltas() {
        deltasOn = null;
        for (Map.Entry<ServerLevel, Map<Long, PacketWearDelta>> level : DELTAS.entrySet()) {
            for (PacketWearDelta delta : level.getValue().values()) {
                for (ServerPlayer player : watchers(level.getKey(), delta.chunkX, delta.chunkZ)) send(delta, player);
            }
        }
        DELTAS.clear();
    }

    /** A square's light changed; sent at once. */
    public static void sendLightDelta(Level level, int x, int y, int z, int light) {
        if (!(level instanceof ServerLevel)) return;
        PacketLightDelta delta = new PacketLightDelta(x, y, z, light);
        for (ServerPlayer player : watchers((ServerLevel) level, x >> 4, z >> 4)) send(delta, player);
    }

    /** The client-setting rules changed: everyone whose client reads them gets them. */
    public static void broadcastRules() {
        MinecraftServer server = Trmt.runningServer();
        if (server == null) return;
        byte[] rules = ClientSettingRules.encode(ClientSettingsBook.rules());
        for (ServerPlayer player : server.getPlayers()) {
            Heard heard = HEARD.get(heardBy(player));
            if (heard != null && heard.clientRules >= 1) send(new PacketClientSettingsRules(rules), player);
        }
    }

    /** The server's own rules changed: everyone who said hello gets them. */
    static void sendServerRules() {
        MinecraftServer server = Trmt.runningServer();
        if (server == null) return;
        PacketServerRules rules = new PacketServerRules(carried(), Trmt.version());
        for (ServerPlayer player : server.getPlayers()) {
            Heard heard = HEARD.get(heardBy(player));
            if (heard != null && heard.hello) send(rules, player);
        }
    }

    /** The carried settings as the server's file holds them; those it lacks are left out. */
    private static Map<String, String> carried() {
        Map<String, String> out = new LinkedHashMap<>();
        ConfigFile config = TrmtConfig.raw();
        if (config == null) return out;
        for (String id : CARRIED) {
            String category = ClientSettingRules.categoryOf(id);
            if (!config.hasCategory(category)) continue;
            ConfigFile.Setting setting = config.getCategory(category).get(ClientSettingRules.keyOf(id));
            if (setting != null) out.put(id, setting.getString());
        }
        return out;
    }

    /** Asks the player's client for its settings; false when it is too old to answer. */
    public static boolean askForSettings(ServerPlayer player, ClientSettingRules.Strength strength) {
        Heard heard = heard(player);
        if (heard.clientRules < 1) return false;
        // Counting from 1, so 0 stays "nothing asked".
        heard.ask = ASKS.incrementAndGet();
        heard.asked = strength;
        send(new PacketClientSettingsAsk(heard.ask), player);
        return true;
    }

    /** The client's settings, answering the last ask; anything else is dropped. */
    public static void takeSettingsCopy(ServerPlayer player, int ask, byte[] settings) {
        Heard heard = heard(player);
        if (ask == 0 || ask != heard.ask) return;
        ClientSettingRules.Strength strength = heard.asked;
        heard.ask = 0;
        heard.asked = null;
        if (!player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
            tell(player, true, ClientSettingRules.COPY_NEEDS_AN_OPERATOR);
            return;
        }
        List<ClientSettingRules.Rule> sent = ClientSettingRules.decode(settings);
        if (sent == null) {
            tell(player, true, ClientSettingRules.COPY_UNREADABLE);
            return;
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (ClientSettingRules.Rule rule : sent) values.put(rule.id, rule.value);
        List<String> problems = ClientSettingsBook.copy(values, strength);
        // The copy replaces the book, so the book's size is what was taken.
        tell(player, false, ClientSettingRules.copiedWords(ClientSettingsBook.size(), strength));
        for (String problem : problems) tell(player, true, problem);
    }

    /** Red for a refusal, aqua otherwise, as the command says its lines. */
    private static void tell(ServerPlayer player, boolean refused, String words) {
        player.sendSystemMessage(Component.literal((refused ? ChatFormatting.RED : ChatFormatting.AQUA) + words));
    }

    /** Whether to give the player probe lines: as their hello said, else as this server's setting. */
    public static boolean probeLinesFor(Player player) {
        Heard heard = HEARD.get(heardBy(player));
        return heard == null || !heard.hello ? TrmtConfig.probeLines : heard.probeLines;
    }

    /** Whether the player's client draws the wear. */
    public static boolean drawsWearFor(Player player) {
        return overlays(HEARD.get(heardBy(player)));
    }

    // ─── The client ──────────────────────────────────────────────────────────────────────────

    /** Clears the server owes this client in answer to its hellos. */
    private static final AtomicInteger CLEARS_OWED = new AtomicInteger();

    /** Says hello to the server just joined; the last server's rules do not carry over to it. */
    public static void joinedServer() {
        ServerRules.carried(null);
        // The server answers every hello with a clear.
        CLEARS_OWED.incrementAndGet();
        sendToServer(new PacketHello(TrmtConfig.enabled));
    }

    /** Sends the server this client's own settings, as suggestions, in answer to its ask. */
    public static void answerSettingsAsk(int ask) {
        sendToServer(new PacketClientSettingsCopy(ask,
                ClientSettingRules.encode(ClientSettingRules.answer(ClientSettingsHeld.current()))));
    }

    /** Pushes setting lines to the server, in as many messages as they need. */
    public static void pushConfig(List<String> lines) {
        for (PacketPushConfig part : PacketPushConfig.parts(lines)) sendToServer(part);
    }

    /** Uses up one clear owed, if any; whether there was one. */
    public static boolean takeClearOwed() {
        return CLEARS_OWED.getAndUpdate(owed -> owed > 0 ? owed - 1 : 0) > 0;
    }

    public static void owesNoClear() {
        CLEARS_OWED.set(0);
    }

    public static int clearsOwed() {
        return CLEARS_OWED.get();
    }
}
