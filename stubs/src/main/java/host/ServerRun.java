// Host stand-in: runs the stand-in dedicated server for a start and reads the operator's console.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public final class ServerRun {
    /** What the loader does around the server's own steps. */
    public interface Hooks {
        default void starting(MinecraftServer server) {}

        default void started(MinecraftServer server) {}

        default void tickStart(MinecraftServer server) {}

        default void tickEnd(MinecraftServer server) {}

        default void stopping(MinecraftServer server) {}

        default void stopped(MinecraftServer server) {}
    }

    private final MinecraftServer server;
    private final Hooks hooks;
    private final PrintStream out;

    public ServerRun(Path gameDir, Hooks hooks, PrintStream out) throws IOException {
        Path world = Files.createDirectories(gameDir.resolve("world"));
        this.server = new MinecraftServer(world);
        this.hooks = hooks;
        this.out = out;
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

    public void start() {
        hooks.starting(server);
        server.start();
        hooks.started(server);
        out.println("Server started: a flat world in " + server.getWorldDirectory());
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            hooks.tickStart(server);
            server.tickServer(() -> true);
            hooks.tickEnd(server);
        }
        out.println("Ticked " + count + " (tick " + server.getTickCount() + ")");
    }

    public void save() {
        server.saveEverything(false, true, true);
        out.println("Saved the world");
    }

    public void stop() {
        hooks.stopping(server);
        server.stopServer();
        hooks.stopped(server);
        out.println("Server stopped");
    }

    /** Does what each console line says until {@code stop} or the end of input; the end stops too. */
    public void console(BufferedReader in) throws IOException {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            try {
                switch (words[0]) {
                    case "" -> { }
                    case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                    case "save" -> save();
                    case "stop" -> {
                        stop();
                        return;
                    }
                    default -> {
                        if (words[0].startsWith("/")) {
                            // An operator's command, run as the game runs what its console is given.
                            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.trim());
                        } else {
                            out.println("Unknown: " + line + " (the verbs are: /COMMAND, tick N, save, stop)");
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
