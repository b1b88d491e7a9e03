// Host stand-in for the Fabric loader and the dedicated server it starts: reads fabric.mod.json,
// runs the "main" entrypoints, then the server on a flat world, with the console on standard input.
package host;

import host.mixin.MixinBoot;

import com.google.gson.JsonObject;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;
import net.fabricmc.fabric.impl.resource.loader.ModNioResourcePack;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import snownee.jade.api.IWailaPlugin;

public final class FabricStart {
    private FabricStart() {}

    /**
     * {@code FabricStart [game folder] [--mods ID,...] [--build VERSION] [--client [--server-build VERSION]]}: the folder
     * holds config/, world/ and resourcepacks/; the stand-in mods named after {@code --mods} are loaded too; the mod
     * reports the version after {@code --build} in place of its own; with --client the game's client plays the first
     * player, on a server of its own game of the build after {@code --server-build} ({@link JoinedRun}).
     */
    public static void main(String[] args) throws Exception {
        // the loader reads the mods (mods/ too) before any game class loads, so Mixin applies to every one
        MixinBoot.start(FabricStart.class, args, game -> {
            ModsFolder.load(ServerRun.folder(args), "fabric.mod.json", game);
            return loader(args, game).mixinConfigs();
        });
    }

    /** Fabric's loader on the start's folder and side, with the mods the class loader finds. */
    private static FabricLoaderImpl loader(String[] args, ClassLoader classes) throws IOException {
        return new FabricLoaderImpl(ServerRun.folder(args),
                List.of(args).contains("--client") ? EnvType.CLIENT : EnvType.SERVER, classes);
    }

    /** The start itself, run inside the game class loader. */
    public static void run(String[] args) throws Exception {
        Path gameDir = ServerRun.prepare(ServerRun.folder(args));
        // --client: the game's client plays the server's first player, as a singleplayer game does.
        boolean client = List.of(args).contains("--client");
        ClassLoader classes = Thread.currentThread().getContextClassLoader();
        FabricLoaderImpl.INSTANCE = loader(args, classes);
        StandInMods.present(args).forEach(FabricLoaderImpl.INSTANCE::present);
        String build = ServerRun.option(args, "--build");
        if (build != null) {
            FabricLoaderImpl.INSTANCE.build("pelnolor", build);
        }

        for (ModInitializer main : FabricLoaderImpl.INSTANCE.getEntrypoints("main", ModInitializer.class)) {
            main.onInitialize();
        }
        if (client) {
            StandInMods.clientStarting(FabricLoaderImpl.INSTANCE::isModLoaded);
            for (ClientModInitializer each : FabricLoaderImpl.INSTANCE.getEntrypoints("client", ClientModInitializer.class)) {
                each.onInitializeClient();
            }
        }
        ClientRun[] player = new ClientRun[1];

        // The mods' packs and reload listeners join the server's data loads, and a /reload is told, as Fabric API does.
        MinecraftServer.dataLoads = new MinecraftServer.DataLoads() {
            @Override
            public List<PackResources> builtIn() {
                // the stand-in game shares its class path with the mods, so their packs stand for its own
                List<PackResources> packs = new ArrayList<>();
                for (ModContainer mod : FabricLoaderImpl.INSTANCE.getAllMods()) {
                    if (!mod.getRootPaths().isEmpty()) {
                        packs.add(new ModNioResourcePack(mod.getMetadata().getId(), mod.getRootPaths()));
                    }
                }
                return packs;
            }

            @Override
            public List<? extends PreparableReloadListener> listeners() {
                return ResourceManagerHelper.get(PackType.SERVER_DATA).listeners();
            }

            @Override
            public void reloaded(MinecraftServer server, ResourceManager resources, boolean success) {
                ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(server, resources, success);
            }

            @Override
            public boolean loads(JsonObject file) {
                return ResourceConditions.loads(file, new RegistryOps.RegistryInfoLookup() {});
            }
        };
        // Levels and chunks coming and going, as Fabric API tells them.
        ServerLevel.events = new ServerLevel.Events() {
            @Override
            public void levelLoaded(ServerLevel level) {
                ServerLevelEvents.LOAD.invoker().onLevelLoad(level.getServer(), level);
            }

            @Override
            public void chunkLoaded(ServerLevel level, LevelChunk chunk, boolean generated) {
                ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, chunk, generated);
            }

            @Override
            public void chunkUnloaded(ServerLevel level, LevelChunk chunk) {
                ServerChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(level, chunk);
            }
        };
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
                if (player[0] != null) {
                    player[0].tick();
                }
            }

            @Override
            public void stopping(MinecraftServer server) {
                ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
            }

            @Override
            public void stopped(MinecraftServer server) {
                ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
            }

            @Override
            public void joined(MinecraftServer server, ServerGamePacketListenerImpl connection) {
                ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, payload -> ServerPlayNetworking
                        .send(connection.player, payload), server);
                if (player[0] != null) {
                    player[0].joined(connection);
                }
            }

            @Override
            public void left(MinecraftServer server, ServerGamePacketListenerImpl connection) {
                if (player[0] != null) {
                    player[0].left(connection);
                }
                ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, server);
            }

            @Override
            public boolean clicked(MinecraftServer server, ServerPlayer player, BlockPos pos, Direction face) {
                // The server's half of the hit: Fabric API asks its listeners before the game starts to break the block.
                return AttackBlockCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, pos,
                        face) != InteractionResult.PASS;
            }

            @Override
            public boolean breaking(MinecraftServer server, ServerPlayer player, BlockPos pos, BlockState state) {
                return PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(player.level(), player, pos, state, null);
            }

            @Override
            public void broke(MinecraftServer server, ServerPlayer player, BlockPos pos, BlockState state) {
                PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(player.level(), player, pos, state, null);
            }

            @Override
            public void swung(MinecraftServer server, ServerPlayer player) {
                // The game's client tells the server nothing of a swing at nothing; the mod's client sends its
                // air swing message, which has no body.
                ServerPlayNetworking.arrived(player, PayloadTypeRegistry.playC2S().read(
                        Identifier.fromNamespaceAndPath("pelnolor", "air_swing"), Unpooled.EMPTY_BUFFER));
            }
        }, System.out);
        // The server's commands are made before it starts; mods add theirs then.
        CommandRegistrationCallback.EVENT.invoker().register(run.server().getCommands().getDispatcher(),
                new CommandBuildContext() {}, Commands.CommandSelection.DEDICATED);
        StandInMods.serve(FabricLoaderImpl.INSTANCE, run);
        if (client) {
            player[0] = new ClientRun(run);
            StandInMods.serveClient(FabricLoaderImpl.INSTANCE::isModLoaded,
                    () -> FabricLoaderImpl.INSTANCE.getEntrypoints("jade", IWailaPlugin.class), run);
            StandInMods.serveModMenu(FabricLoaderImpl.INSTANCE, run);
            ClientResources.load(gameDir, MinecraftServer.dataLoads.builtIn());
        }
        JoinedRun.start(FabricStart.class, run, player[0], args);
    }
}
