// Host stand-in for a client joined to a server of its own (a start's joined form, --client --server-build VERSION): the
// server's game and mods are their own copy, in a second game class loader of this process, with their own build and
// game folder; the two games pass each other only text and the bytes of what they send, as over a connection.
package host;

import host.mixin.OtherGame;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class JoinedRun {
    /** One game's end of the connection: what the other game takes, and what sends it a payload's bytes. */
    public interface Wire {
        boolean takes(Identifier id);

        void send(Identifier id, ByteBuf bytes);
    }

    /** The server's end toward the client of the other game: payloads, and the blocks and chat lines it shows. */
    public interface Client extends Wire {
        void chunk(LevelChunk chunk);

        void block(BlockPos pos, BlockState state);

        void chat(Component message);
    }

    private JoinedRun() {}

    /**
     * A start's last step, once its game is set up: the server starts and reads the console. In the joined form the
     * client's game starts the server's game in its own class loader and leaves the console to it, and the server's
     * game plays its first player to join on the other game's client.
     */
    public static void start(Class<?> start, ServerRun run, ClientRun client, String[] args) throws Exception {
        String serverBuild = ServerRun.option(args, "--server-build");
        if (client != null && serverBuild != null) {
            joinFrom(start, run, client, args, serverBuild);
            return;
        }
        if (OtherGame.link() != null) {
            serve(run, OtherGame.link());
        }
        run.start(client != null);
        run.console(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Calls into this game from the other: the work runs with this game's class loader as the thread's. */
    private static <T> Consumer<T> ours(Consumer<T> does) {
        ClassLoader own = Thread.currentThread().getContextClassLoader();
        return given -> {
            Thread thread = Thread.currentThread();
            ClassLoader was = thread.getContextClassLoader();
            thread.setContextClassLoader(own);
            try {
                does.accept(given);
            } finally {
                thread.setContextClassLoader(was);
            }
        };
    }

    /** A message to the other game: its kind (with a payload's id) and its bytes. */
    @SuppressWarnings("unchecked")
    private static void post(Map<String, Object> link, String to, String kind, ByteBuf bytes) {
        ((Consumer<Object[]>) link.get(to)).accept(new Object[] {kind, ByteBufUtil.getBytes(bytes)});
    }

    private static ByteBuf text(String text) {
        return Unpooled.wrappedBuffer(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Whether this game's side named takes payloads of the type, on either loader. */
    private static boolean takes(boolean server, Identifier id) {
        return server ? ServerPlayNetworking.getGlobalReceivers().contains(id) || PayloadRegistrar.toServer(id)
                : ClientPlayNetworking.getGlobalReceivers().contains(id) || PayloadRegistrar.toClient(id);
    }

    /** The other game's end, as this game sees it. */
    private static class Link implements Wire {
        private final Map<String, Object> link;
        private final String to;

        Link(Map<String, Object> link, String to) {
            this.link = link;
            this.to = to;
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean takes(Identifier id) {
            return ((Predicate<String>) link.get(to + " takes")).test(id.toString());
        }

        @Override
        public void send(Identifier id, ByteBuf bytes) {
            post(link, to, "payload " + id, bytes);
        }
    }

    /** The server's end toward the other game's client. */
    private abstract static class ToClient extends Link implements Client {
        ToClient(Map<String, Object> link) {
            super(link, "client");
        }
    }

    /**
     * The client's game: its console verbs and its end go into the link, and the server's game starts on the folder
     * {@code server} inside the client's, with the server's build and the same stand-in mods.
     */
    private static void joinFrom(Class<?> start, ServerRun run, ClientRun client, String[] args, String serverBuild)
            throws Exception {
        Minecraft mc = Minecraft.getInstance();
        Map<String, Object> link = new ConcurrentHashMap<>();
        Wire server = new Link(link, "server");
        link.put("client", ours((Object[] message) -> {
            String kind = (String) message[0];
            ByteBuf in = Unpooled.wrappedBuffer((byte[]) message[1]);
            if (kind.startsWith("payload ")) {
                Identifier id = Identifier.parse(kind.substring("payload ".length()));
                if (PayloadRegistrar.toClient(id)) {
                    PayloadRegistrar.arrivedAtClient(mc.player, id, in, mc::execute);
                } else {
                    ClientPlayNetworking.arrived(id, in);
                }
                return;
            }
            switch (kind) {
                case "join" -> {
                    String[] words = in.toString(StandardCharsets.UTF_8).split(" ");
                    ClientPlayNetworking.connect(server);
                    ClientPacketListener listener = new ClientPacketListener();
                    listener.remote = server;
                    client.chatTo((sent, line) -> post(link, "server", sent, text(line)));
                    client.enter(new ClientLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(words[1]))),
                            words[0], Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                            Double.parseDouble(words[4]), listener);
                }
                case "left" -> client.leave();
                case "pos" -> mc.player.setPos(in.readDouble(), in.readDouble(), in.readDouble());
                case "chat" -> mc.player.sendSystemMessage(Component.literal(in.toString(StandardCharsets.UTF_8)));
                case "tick" -> client.tick();
                case "block" -> {
                    BlockPos pos = new BlockPos(in.readInt(), in.readInt(), in.readInt());
                    BlockState state = Block.stateById(in.readInt());
                    mc.execute(() -> {
                        if (mc.level != null && mc.level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
                            mc.level.setBlock(pos, state, 3);
                        }
                    });
                }
                case "chunk" -> {
                    int x = in.readInt();
                    int z = in.readInt();
                    List<int[]> runs = new ArrayList<>();
                    while (in.isReadable()) {
                        runs.add(new int[] {in.readInt(), in.readInt()});
                    }
                    mc.execute(() -> shown(mc.level, x, z, runs));
                }
                default -> throw new IllegalArgumentException("no message " + kind);
            }
        }));
        link.put("client takes", (Predicate<String>) id -> takes(false, Identifier.parse(id)));
        Map<String, Consumer<String[]>> verbs = new LinkedHashMap<>();
        run.verbs().forEach((usage, does) -> verbs.put(usage, ours(does)));
        link.put("client verbs", verbs);
        Runnable frame = run.afterEachLine();
        link.put("client frame", ours(unused -> frame.run()));

        List<String> serverArgs = new ArrayList<>(List.of(ServerRun.folder(args).resolve("server").toString(), "--build",
                serverBuild));
        String mods = ServerRun.option(args, "--mods");
        if (mods != null) {
            serverArgs.addAll(List.of("--mods", mods));
        }
        System.out.println("[client] joins a server of build " + serverBuild + " in its own game");
        OtherGame.start(start.getName(), serverArgs.toArray(new String[0]), link);
    }

    /** A chunk the server sent: its blocks, bottom up, as runs of one state, go into the client's level. */
    private static void shown(ClientLevel level, int x, int z, List<int[]> runs) {
        if (level == null) {
            return;
        }
        LevelChunk chunk = level.getChunk(x, z);
        int i = 0;
        for (int[] run : runs) {
            BlockState state = Block.stateById(run[1]);
            for (int end = i + run[0]; i < end; i++) {
                chunk.setBlockState(new BlockPos(x * 16 + (i & 15), level.getMinY() + (i >> 8), z * 16 + (i >> 4 & 15)),
                        state);
            }
        }
        ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, chunk);
    }

    /**
     * The server's game: the client's verbs join its console (the server's own verb of a name goes first; {@code click}
     * with a player's name stays the server's; {@code suggest} is the client's, handed the line as typed, and the console's
     * own completion is {@code serversuggest}), and its first player to join is played on the other game's client.
     */
    @SuppressWarnings("unchecked")
    private static void serve(ServerRun run, Map<String, Object> link) {
        Map<String, Consumer<String[]>> own = run.verbs();
        ((Map<String, Consumer<String[]>>) link.get("client verbs")).forEach((usage, does) -> {
            String name = usage.split(" ")[0];
            if (own.keySet().stream().noneMatch(mine -> mine.split(" ")[0].equals(name))) {
                run.verb(usage, name.equals("suggest") ? words -> does.accept(new String[] {name, run.typed()})
                        : !name.equals("click") ? does : words -> {
                    if (words.length == 3) {
                        does.accept(words);
                    } else {
                        run.click(words);
                    }
                });
            }
        });
        run.verb("serversuggest /PARTIAL", words -> run.suggest(run.server().createCommandSourceStack(), run.typed(), ""));
        run.afterEachLine(() -> ((Consumer<Object>) link.get("client frame")).accept(null));
        ServerGamePacketListenerImpl[] playing = new ServerGamePacketListenerImpl[1];
        link.put("server takes", (Predicate<String>) id -> takes(true, Identifier.parse(id)));
        link.put("server", ours((Object[] message) -> {
            String kind = (String) message[0];
            ByteBuf in = Unpooled.wrappedBuffer((byte[]) message[1]);
            ServerPlayer player = playing[0] == null ? null : playing[0].player;
            if (player == null) {
                return;
            }
            if (kind.startsWith("payload ")) {
                Identifier id = Identifier.parse(kind.substring("payload ".length()));
                if (ServerPlayNetworking.getGlobalReceivers().contains(id)) {
                    ServerPlayNetworking.arrived(player, PayloadTypeRegistry.playC2S().read(id, in));
                } else {
                    PayloadRegistrar.arrivedAtServer(player, id, in);
                }
                return;
            }
            if (kind.equals("suggest")) {
                // tab in the client's chat box: completed as the player typed it, printed as the client shows it
                run.suggest(player.createCommandSourceStack(), in.toString(StandardCharsets.UTF_8), "[client] ");
                return;
            }
            // a chat line: a command runs as the player, with the player's own operator level
            run.chat(player, in.toString(StandardCharsets.UTF_8));
        }));
        run.watch(new ServerRun.Hooks() {
            @Override
            public void joined(MinecraftServer server, ServerGamePacketListenerImpl connection) {
                if (playing[0] != null) {
                    return;
                }
                playing[0] = connection;
                ServerPlayer player = connection.player;
                connection.remote = new ToClient(link) {
                    @Override
                    public void chunk(LevelChunk chunk) {
                        ByteBuf out = Unpooled.buffer();
                        out.writeInt(chunk.getPos().x()).writeInt(chunk.getPos().z());
                        int run = 0;
                        int was = -1;
                        for (int i = 0; i < 16 * 16 * player.level().getHeight(); i++) {
                            int id = Block.getId(chunk.getBlockState(new BlockPos(chunk.getPos().getMinBlockX() + (i & 15),
                                    player.level().getMinY() + (i >> 8), chunk.getPos().getMinBlockZ() + (i >> 4 & 15))));
                            if (id != was && run > 0) {
                                out.writeInt(run).writeInt(was);
                                run = 0;
                            }
                            was = id;
                            run++;
                        }
                        post(link, "client", "chunk", out.writeInt(run).writeInt(was));
                    }

                    @Override
                    public void block(BlockPos pos, BlockState state) {
                        post(link, "client", "block", Unpooled.buffer().writeInt(pos.getX()).writeInt(pos.getY())
                                .writeInt(pos.getZ()).writeInt(Block.getId(state)));
                    }

                    @Override
                    public void chat(Component message) {
                        post(link, "client", "chat", text(message.getString()));
                    }
                };
                post(link, "client", "join", text(player.getScoreboardName() + " " + player.level().dimension().identifier()
                        + " " + player.getX() + " " + player.getY() + " " + player.getZ()));
            }

            @Override
            public void left(MinecraftServer server, ServerGamePacketListenerImpl connection) {
                if (connection == playing[0]) {
                    playing[0] = null;
                    connection.remote = null;
                    post(link, "client", "left", Unpooled.EMPTY_BUFFER);
                }
            }

            @Override
            public void tickEnd(MinecraftServer server) {
                ServerPlayer player = playing[0] == null ? null : playing[0].player;
                if (player != null) {
                    post(link, "client", "pos", Unpooled.buffer().writeDouble(player.getX()).writeDouble(player.getY())
                            .writeDouble(player.getZ()));
                }
                post(link, "client", "tick", Unpooled.EMPTY_BUFFER);
            }
        });
    }
}
