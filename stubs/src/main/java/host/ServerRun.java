// Host stand-in: runs the stand-in dedicated server for a start and reads the operator's console.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import com.pelnolor.erosion.ErosionEntry;
import com.pelnolor.erosion.ErosionStore;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.SystemReport;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class ServerRun {
    /** What the loader does around the server's own steps. */
    public interface Hooks {
        default void starting(MinecraftServer server) {}

        default void started(MinecraftServer server) {}

        default void tickStart(MinecraftServer server) {}

        default void tickEnd(MinecraftServer server) {}

        default void stopping(MinecraftServer server) {}

        default void stopped(MinecraftServer server) {}

        /** A player's connection is ready to play. */
        default void joined(MinecraftServer server, ServerGamePacketListenerImpl connection) {}

        /** A player's connection closed. */
        default void left(MinecraftServer server, ServerGamePacketListenerImpl connection) {}

        /** A player's client hit a block: true when something took the hit, so the game does not start to break it. */
        default boolean clicked(MinecraftServer server, ServerPlayer player, BlockPos pos, Direction face) {
            return false;
        }

        /** A player's client swung what the main hand holds at nothing. */
        default void swung(MinecraftServer server, ServerPlayer player) {}

        /** A player is about to break a block: false keeps the block. */
        default boolean breaking(MinecraftServer server, ServerPlayer player, BlockPos pos, BlockState state) {
            return true;
        }

        /** A player broke a block. */
        default void broke(MinecraftServer server, ServerPlayer player, BlockPos pos, BlockState state) {}
    }

    private final Path gameDir;
    private final MinecraftServer server;
    private final Hooks hooks;
    private final PrintStream out;
    private final Map<String, Consumer<String[]>> verbs = new LinkedHashMap<>();
    private final List<String> usages = new ArrayList<>();
    private final List<Hooks> watchers = new ArrayList<>();
    private Runnable afterEachLine = () -> { };
    private boolean started;
    private boolean startsAtJoin;
    /** The console line being done. */
    private String line = "";

    public ServerRun(Path gameDir, Hooks hooks, PrintStream out) throws IOException {
        Path world = Files.createDirectories(gameDir.resolve("world"));
        this.gameDir = gameDir;
        this.server = new MinecraftServer(world);
        this.hooks = hooks;
        this.out = out;
    }

    /** The start options that take a value. */
    private static final List<String> VALUED = List.of("--mods", "--build", "--server-build");

    /** The game folder: the first argument that is no option nor an option's value; {@code run} when none. */
    public static Path folder(String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (VALUED.contains(args[i])) {
                i++;
            } else if (!args[i].startsWith("--")) {
                return Paths.get(args[i]).toAbsolutePath();
            }
        }
        return Paths.get("run").toAbsolutePath();
    }

    /** The value after a start option ({@code --build VERSION}); null when the option is not given. */
    public static String option(String[] args, String name) {
        int at = List.of(args).indexOf(name);
        return at < 0 ? null : args[at + 1];
    }

    /** The game folder's parts, made when absent. */
    public static Path prepare(Path gameDir) throws IOException {
        for (String part : new String[] {"config", "world", "resourcepacks"}) {
            Files.createDirectories(gameDir.resolve(part));
        }
        return gameDir;
    }

    public MinecraftServer server() {
        return server;
    }

    /** What runs after each console line (client mode's frame). */
    public void afterEachLine(Runnable then) {
        afterEachLine = then;
    }

    /** What runs after each console line. */
    public Runnable afterEachLine() {
        return afterEachLine;
    }

    /**
     * A console verb the start adds for what its loader serves (a stand-in mod's); it is given the line's words. The name
     * may go on with its words' usage ({@code record X Y Z}), which the list of verbs then shows.
     */
    public void verb(String name, Consumer<String[]> does) {
        verbs.put(name.split(" ")[0], does);
        usages.add(name);
    }

    /** The verbs the start added, by their usage. */
    public Map<String, Consumer<String[]>> verbs() {
        Map<String, Consumer<String[]>> out = new LinkedHashMap<>();
        usages.forEach(usage -> out.put(usage, verbs.get(usage.split(" ")[0])));
        return out;
    }

    /** More to do at each tick's end, join and leave, after the loader's (the joined form's client in another game). */
    public void watch(Hooks watcher) {
        watchers.add(watcher);
    }

    /**
     * Starts the server now; or, for a client's own server, at the first {@code join}, owned by that player, as a
     * single-player world opens when its player plays it.
     */
    public void start(boolean atFirstJoin) {
        startsAtJoin = atFirstJoin;
        if (!atFirstJoin) {
            start();
        }
    }

    private void start() {
        started = true;
        hooks.starting(server);
        server.start();
        hooks.started(server);
        out.println("Server started: a flat world in " + server.getWorldDirectory());
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            tickOnce();
        }
        out.println("Ticked " + count + " (tick " + server.getTickCount() + ")");
    }

    /** One server tick, with the loader's and the watchers' doings at its start and end. */
    private void tickOnce() {
        hooks.tickStart(server);
        server.tickServer(() -> true);
        hooks.tickEnd(server);
        watchers.forEach(w -> w.tickEnd(server));
    }

    public void save() {
        server.saveEverything(false, true, true);
        out.println("Saved the world");
    }

    public void stop() {
        if (started) {
            hooks.stopping(server);
            server.stopServer();
            hooks.stopped(server);
        }
        out.println("Server stopped");
    }

    /**
     * The game's deliberate debug crash: a crash report with the system's details is written to the game folder's
     * {@code crash-reports/}, named for the side, and the game ends.
     */
    public void crash(String side) {
        Throwable thrown = new RuntimeException("Manually triggered debug crash");
        StringWriter trace = new StringWriter();
        thrown.printStackTrace(new PrintWriter(trace));
        LocalDateTime now = LocalDateTime.now();
        StringBuilder report = new StringBuilder("---- Crash Report ----\n\nTime: ").append(now).append("\nDescription: ")
                .append(thrown.getMessage()).append("\n\n").append(trace).append("\n-- System Details --\n");
        new SystemReport().appendToCrashReportString(report);
        Path file = gameDir.resolve("crash-reports").resolve("crash-"
                + now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss")) + "-" + side + ".txt");
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, report);
        } catch (IOException failed) {
            throw new IllegalStateException("cannot write " + file, failed);
        }
        out.println("The game crashed: crash report saved to " + file);
        System.exit(-1);
    }

    /** A player comes in at the world's spawn, standing on the ground, as a client joining does. */
    public void join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) {
            out.println(name + " is already playing");
            return;
        }
        if (startsAtJoin && !started) {
            server.singleplayerOwner = name;
            start();
        }
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(level, name);
        standOnGround(player, 0, 0);
        player.connection = new ServerGamePacketListenerImpl(player);
        server.getPlayerList().placeNewPlayer(player);
        hooks.joined(server, player.connection);
        watchers.forEach(w -> w.joined(server, player.connection));
        out.println(name + " joined at " + where(player));
    }

    /** A player or mob walks one block a tick along the ground toward a column, and the server ticks under it; a rider's mount walks. */
    public void walk(String name, int x, int z) {
        Entity walker = named(name);
        Entity mover = walker.isPassenger() ? walker.getVehicle() : walker;
        int ticks = 0;
        for (BlockPos at = mover.blockPosition(); at.getX() != x || at.getZ() != z; at = mover.blockPosition()) {
            int nx = at.getX() + Integer.signum(x - at.getX());
            int nz = at.getZ() + Integer.signum(z - at.getZ());
            standOnGround(mover, nx, nz);
            tickOnce();
            ticks++;
        }
        out.println(name + (mover == walker ? " walked to " : " rode to ") + where(mover) + " in " + ticks + " ticks (tick "
                + server.getTickCount() + ")");
    }

    /** A mob of a type is summoned onto the ground of a column, under a name. */
    public void summon(String name, String type, int x, int z) {
        if (find(name) != null) {
            out.println(name + " is already here");
            return;
        }
        ServerLevel level = server.overworld();
        Entity made;
        try {
            made = Commands.summon(level, type, x + 0.5, groundAt(level, x, z) + 1, z + 0.5);
        } catch (CommandSyntaxException refused) {
            out.println("Cannot summon " + type + ": " + refused.getMessage());
            return;
        }
        made.setCustomName(Component.literal(name));
        out.println(name + " (" + BuiltInRegistries.ENTITY_TYPE.getKey(made.getType()) + ") stands at " + where(made));
    }

    /** One gets on another, which carries it from then on. */
    public void ride(String name, String mountName) {
        Entity rider = named(name);
        Entity mount = named(mountName);
        if (!rider.startRiding(mount)) {
            out.println(name + " cannot ride " + mountName);
            return;
        }
        mount.positionRider(rider);
        out.println(name + " rides " + mountName + " at " + where(mount));
    }

    /** A rider gets off, onto the ground where its mount stands. */
    public void dismount(String name) {
        Entity rider = named(name);
        Entity mount = rider.getVehicle();
        if (mount == null) {
            out.println(name + " rides nothing");
            return;
        }
        rider.stopRiding();
        standOnGround(rider, mount.blockPosition().getX(), mount.blockPosition().getZ());
        out.println(name + " got off at " + where(rider));
    }

    /** A player uses (right-clicks) an entity with the main hand, as the game hands the use to the entity. */
    public void use(String name, String targetName) {
        ServerPlayer player = playing(name);
        InteractionResult result = named(targetName).interact(player, InteractionHand.MAIN_HAND);
        AbstractContainerMenu open = player.containerMenu;
        StringBuilder held = new StringBuilder();
        for (Slot slot : open == null ? List.<Slot>of() : open.slots) {
            if (slot.container != player.getInventory() && !slot.getItem().isEmpty()) {
                held.append(held.length() == 0 ? ", holding " : ", ").append(BuiltInRegistries.ITEM.getKey(
                        slot.getItem().getItem())).append(" x").append(slot.getItem().getCount());
            }
        }
        out.println(name + " used " + targetName + ": " + (result == InteractionResult.PASS ? "nothing came of it"
                : open == null ? "taken" : "opened " + BuiltInRegistries.MENU.getKey(open.getType()) + " \""
                        + player.containerTitle.getString() + "\"" + (held.length() == 0 ? ", empty" : held)));
    }

    /** A player, or else a mob summoned under that name, or else the first mob of the type named by its id. */
    public Entity named(String name) {
        Entity found = find(name);
        if (found == null) {
            throw new IllegalArgumentException("no player or mob " + name + " is here");
        }
        return found;
    }

    private Entity find(String name) {
        Entity found = server.getPlayerList().getPlayerByName(name);
        Identifier type = Identifier.tryParse(name);
        Entity ofType = null;
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity each : level.getAllEntities()) {
                if (found == null && each.getCustomName() != null && each.getCustomName().getString().equalsIgnoreCase(name)) {
                    found = each;
                }
                if (ofType == null && type != null && type.equals(BuiltInRegistries.ENTITY_TYPE.getKey(each.getType()))) {
                    ofType = each;
                }
            }
        }
        return found != null ? found : ofType;
    }

    /** A player's client goes away. */
    public void leave(String name) {
        ServerPlayer player = playing(name);
        hooks.left(server, player.connection);
        watchers.forEach(w -> w.left(server, player.connection));
        server.getPlayerList().remove(player);
        player.connection = null;
        out.println(name + " left");
    }

    /** A player is given an item, which they hold in the main hand. */
    public void give(String name, String item) {
        ServerPlayer player = playing(name);
        Item found = BuiltInRegistries.ITEM.getValue(Identifier.parse(item));
        if (found == null) {
            out.println("No item " + item);
            return;
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(found));
        out.println(name + " holds " + item);
    }

    /** {@code click NAME X Y Z [sneak]}, from the console line's words. */
    public void click(String[] words) {
        click(words[1], Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]),
                words.length > 5 && "sneak".equals(words[5]));
    }

    /** A player left-clicks a block with the main hand, sneaking or not. */
    private void click(String name, int x, int y, int z, boolean sneaking) {
        ServerPlayer player = playing(name);
        player.setShiftKeyDown(sneaking);
        boolean taken = hooks.clicked(server, player, new BlockPos(x, y, z), Direction.UP);
        out.println(name + (sneaking ? " sneaking" : "") + " clicked " + x + ", " + y + ", " + z + ": "
                + (taken ? "the click was taken" : "nothing took the click"));
    }

    /** A player left-clicks in the air, sneaking or not; what the client sends is handled on the next tick. */
    public void swing(String name, boolean sneaking) {
        ServerPlayer player = playing(name);
        player.setShiftKeyDown(sneaking);
        hooks.swung(server, player);
        out.println(name + (sneaking ? " sneaking" : "") + " swung at " + where(player));
    }

    /**
     * The block at a place and the wear the mod records there, as a player would see it: the chunk
     * loads first, so the wear it was saved with is read.
     */
    public void look(int x, int y, int z) {
        ServerLevel level = server.overworld();
        level.getChunk(x >> 4, z >> 4);
        BlockState state = level.getBlockState(new BlockPos(x, y, z));
        ErosionEntry entry = ErosionStore.get().getEntry(level, x, y, z);
        out.println(x + ", " + y + ", " + z + ": " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + ", "
                + (entry == null ? "no wear record" : "wear record: family " + entry.getFamily() + ", stage "
                        + entry.getStage() + ", sink " + entry.getSink() + ", wear " + entry.getWear() + " of "
                        + entry.effectiveThreshold() + ", sent as " + entry.packState()));
    }

    /** A command typed by a player, with the player's permission level. */
    public void as(String name, String command) {
        ServerPlayer player = playing(name);
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /** A chat line from a player: a leading slash makes it a command the player runs, with their permission. */
    public void chat(ServerPlayer player, String text) {
        if (text.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), text);
        } else {
            server.sendSystemMessage(Component.literal("<" + player.getScoreboardName() + "> " + text));
        }
    }

    /** What the server offers to complete a command line typed by the source, as tab does; printed one a line. */
    public void suggest(CommandSourceStack source, String partial, String prefix) {
        String typed = partial.startsWith("/") ? partial.substring(1) : partial;
        CommandDispatcher<CommandSourceStack> commands = server.getCommands().getDispatcher();
        List<Suggestion> offered = commands.getCompletionSuggestions(commands.parse(typed, source)).join().getList();
        out.println(prefix + offered.size() + " suggestions for \"" + partial + "\""
                + (offered.isEmpty() ? "" : ", from column " + (offered.get(0).getStart() + partial.length() - typed.length())));
        for (Suggestion each : offered) {
            out.println(prefix + "  " + each.getText());
        }
    }

    /** The console line being done, after its first word, as typed: a verb that needs its spaces reads it. */
    public String typed() {
        String rest = line.stripLeading();
        int space = rest.indexOf(' ');
        return space < 0 ? "" : rest.substring(space + 1).stripLeading();
    }

    /** A player breaks a block with the main hand, unless the loader keeps it. */
    public void breakBlock(String name, int x, int y, int z) {
        ServerPlayer player = playing(name);
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = player.level().getBlockState(pos);
        boolean breaks = hooks.breaking(server, player, pos, state);
        if (breaks) {
            player.level().setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
            hooks.broke(server, player, pos, state);
        }
        out.println(name + (breaks ? " broke " : " could not break ") + x + ", " + y + ", " + z);
    }

    /** An explosion goes off in the overworld. */
    public void explode(double x, double y, double z, float power) {
        int broke = new ServerExplosion(server.overworld(), new Vec3(x, y, z), power).explode();
        out.println("Explosion of " + power + " at " + x + ", " + y + ", " + z + " broke " + broke + " blocks");
    }

    /** The player of that name; it must be playing. */
    public ServerPlayer playing(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " is playing");
        }
        return player;
    }

    /** The entity stands on the ground of a column, in the middle of its block. */
    private static void standOnGround(Entity entity, int x, int z) {
        entity.setPos(x + 0.5, groundAt(entity.level(), x, z) + 1, z + 0.5);
        entity.setOnGround(true);
    }

    /** The height of the highest block of a column. */
    private static int groundAt(Level level, int x, int z) {
        int y = level.getMaxY();
        while (y > level.getMinY() && level.getBlockState(new BlockPos(x, y, z)).isAir()) {
            y--;
        }
        return y;
    }

    private static String where(Entity entity) {
        BlockPos at = entity.blockPosition();
        return at.getX() + ", " + at.getY() + ", " + at.getZ();
    }

    /** Does what each console line says until {@code stop} or the end of input; the end stops too. */
    public void console(BufferedReader in) throws IOException {
        for (line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            try {
                // what follows the line before, before this one is done
                afterEachLine.run();
                if (verbs.containsKey(words[0])) {
                    // a verb the start added goes first: it may stand in for a built-in one (client mode's click X Y)
                    verbs.get(words[0]).accept(words);
                    continue;
                }
                if (!started && !List.of("", "join", "stop").contains(words[0])) {
                    out.println("No world is open: join NAME opens the client's own");
                    continue;
                }
                switch (words[0]) {
                    case "" -> { }
                    case "as" -> as(words[1], typed().substring(words[1].length()).strip());
                    case "suggest" -> suggest(server.createCommandSourceStack(), typed(), "");
                    case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                    case "save" -> save();
                    case "crash" -> crash("server");
                    case "join" -> join(words[1]);
                    case "walk" -> walk(words[1], Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                    case "summon" -> summon(words[1], words[2], Integer.parseInt(words[3]), Integer.parseInt(words[4]));
                    case "ride" -> ride(words[1], words[2]);
                    case "dismount" -> dismount(words[1]);
                    case "use" -> use(words[1], words[2]);
                    case "leave" -> leave(words[1]);
                    case "give" -> give(words[1], words[2]);
                    case "click" -> click(words);
                    case "swing" -> swing(words[1], words.length > 2 && "sneak".equals(words[2]));
                    case "break" -> breakBlock(words[1], Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                            Integer.parseInt(words[4]));
                    case "look" -> look(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                    case "explode" -> explode(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                            Double.parseDouble(words[3]), Float.parseFloat(words[4]));
                    case "stop" -> {
                        stop();
                        return;
                    }
                    default -> {
                        if (words[0].startsWith("/")) {
                            // An operator's command, run as the game runs what its console is given.
                            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.trim());
                        } else {
                            // the start's verbs after the built-in ones, a usage listed once (client mode's suggest)
                            Set<String> listed = new LinkedHashSet<>(List.of("/COMMAND", "tick N", "join NAME", "walk NAME X Z",
                                    "leave NAME", "as NAME /COMMAND", "suggest /PARTIAL", "summon NAME TYPE X Z", "ride NAME MOUNT",
                                    "dismount NAME", "use NAME TARGET", "give NAME ITEM", "click NAME X Y Z [sneak]", "swing NAME [sneak]",
                                    "look X Y Z", "break NAME X Y Z", "explode X Y Z POWER", "save", "crash", "stop"));
                            listed.addAll(usages);
                            out.println("Unknown: " + line + " (the verbs are: " + String.join(", ", listed) + ")");
                        }
                    }
                }
            } catch (RuntimeException failed) {
                out.println("Failed: " + line + ": " + failed);
                failed.printStackTrace(out);
            }
        }
        stop();
    }
}
