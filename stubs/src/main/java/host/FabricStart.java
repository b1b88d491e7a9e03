// Host stand-in for the Fabric loader and the dedicated server it starts: reads fabric.mod.json,
// runs the "main" entrypoints, then the server on a flat world, with the console on standard input.
package host;

import host.mixin.MixinBoot;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;

public final class FabricStart {
    private FabricStart() {}

    /** {@code FabricStart [game folder]}: the folder holds config/, world/ and resourcepacks/. */
    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        ClassLoader game = MixinBoot.loader(false);
        Thread.currentThread().setContextClassLoader(game);
        try {
            Class.forName(FabricStart.class.getName(), true, game).getMethod("run", String[].class)
                    .invoke(null, (Object) args);
        } catch (InvocationTargetException failed) {
            throw failed.getCause() instanceof Exception e ? e : failed;
        }
    }

    /** The start itself, run inside the game class loader. */
    public static void run(String[] args) throws Exception {
        Path gameDir = ServerRun.prepare(Paths.get(args.length > 0 ? args[0] : "run").toAbsolutePath());
        ClassLoader classes = Thread.currentThread().getContextClassLoader();
        FabricLoaderImpl.INSTANCE = new FabricLoaderImpl(gameDir, EnvType.SERVER, classes);
        MixinBoot.boot(FabricLoaderImpl.INSTANCE.mixinConfigs());

        for (ModInitializer main : FabricLoaderImpl.INSTANCE.getEntrypoints("main", ModInitializer.class)) {
            main.onInitialize();
        }

        ServerRun run = new ServerRun(gameDir, new ServerRun.Hooks() {
            @Override
            public void starting(MinecraftServer server) {
                ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
            }

            @Override
            public void started(MinecraftServer server) {
                ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
            }

            @Override
            public void tickStart(MinecraftServer server) {
                ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server);
            }

            @Override
            public void tickEnd(MinecraftServer server) {
                ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            }

            @Override
            public void stopping(MinecraftServer server) {
                ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
            }

            @Override
            public void stopped(MinecraftServer server) {
                ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
            }
        }, System.out);
        // The server's commands are made before it starts; mods add theirs then.
        CommandRegistrationCallback.EVENT.invoker().register(run.server().getCommands().getDispatcher(),
                new CommandBuildContext() {}, Commands.CommandSelection.DEDICATED);
        run.start();
        run.console(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }
}
