// Host stand-in for the NeoForge loader and the server it starts: reads META-INF/neoforge.mods.toml, constructs the
// @Mod classes with their buses, posts the loading events, then runs the server with the console (and, with --client,
// the game's client playing its first player).
package host;

import host.mixin.MixinBoot;

import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.netty.buffer.ByteBuf;
import java.util.HashMap;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterRangeSelectItemModelPropertyEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.network.PacketDistributor;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import mcjty.theoneprobe.TheOneProbe;
import snownee.jade.api.IWailaPlugin;
import mcjty.theoneprobe.api.ITheOneProbe;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.InterModComms;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.fml.jarcontents.JarContents;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.internal.CommonModLoader;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class NeoForgeStart {
    private NeoForgeStart() {}

    /** One mod of a mods.toml: its id, version and the folder or jar root it came from. */
    private record Mod(String id, String version, Path root) implements IModInfo, IModFileInfo, IModFile {
        @Override public String getModId() { return id; }
        @Override public Object getVersion() { return version; }
        @Override public IModFile getFile() { return this; }
        @Override public List<IModInfo> getModInfos() { return List.of(this); }
        @Override public String getFileName() { return String.valueOf(root.getFileName()); }
        @Override public JarContents getContents() { return new JarContents(root); }
    }

    /**
     * {@code NeoForgeStart [game folder] [--mods ID,...] [--client]}: the folder holds config/, world/ and resourcepacks/;
     * the stand-in mods named after {@code --mods} are loaded too.
     */
    public static void main(String[] args) throws Exception {
        // the loader reads the mods (mods/ too) before any game class loads, so Mixin applies to every one
        MixinBoot.start(NeoForgeStart.class, args, game -> {
            ModsFolder.load(ServerRun.folder(args), "META-INF/neoforge.mods.toml", game);
            List<String> configs = new ArrayList<>();
            mods(game, configs, args);
            return configs;
        });
    }

    /** Every mods.toml names its mods and their mixin configs: the mods are answered, their configs added. */
    private static List<Mod> mods(ClassLoader classes, List<String> configs, String[] args) throws Exception {
        List<Mod> mods = new ArrayList<>();
        Enumeration<URL> found = classes.getResources("META-INF/neoforge.mods.toml");
        while (found.hasMoreElements()) {
            URL url = found.nextElement();
            Path root = Paths.get(url.toURI()).getParent().getParent();
            String section = "";
            Map<String, String> entry = new LinkedHashMap<>();
            List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get(url.toURI()), StandardCharsets.UTF_8));
            // The added closing header makes the last section's entry be stored like the others,
            // since an entry is only stored when the next header is reached.
            lines.add("[[end]]");
            for (String line : lines) {
                line = line.strip();
                if (line.startsWith("[")) {
                    if (section.equals("[[mods]]")) {
                        // --build VERSION: the mod reports that version in place of its own
                        String build = ServerRun.option(args, "--build");
                        // The --build option exists only in this stub: with it, the mod whose id
                        // is pelnolor reports the given version instead of the one in its
                        // mods.toml.
                        mods.add(new Mod(entry.get("modId"), build != null && "pelnolor".equals(entry.get("modId"))
                                ? build : entry.getOrDefault("version", "0"), root));
                    } else if (section.equals("[[mixins]]")) {
                        configs.add(entry.get("config"));
                    }
                    section = line;
                    entry.clear();
                } else if (line.contains("=") && !line.startsWith("#")) {
                    String value = line.substring(line.indexOf('=') + 1).strip();
                    entry.put(line.substring(0, line.indexOf('=')).strip(),
                            value.startsWith("\"") ? value.substring(1, value.lastIndexOf('"')) : value);
                }
            }
        }
        return mods;
    }

    /** The start itself, run inside the game class loader. */
    public static void run(String[] args) throws Exception {
        Path gameDir = ServerRun.prepare(ServerRun.folder(args));
        ClassLoader classes = Thread.currentThread().getContextClassLoader();
        FMLPaths.setGameDir(gameDir);
        // --client: the game's client plays the server's first player, as a singleplayer game does.
        boolean client = List.of(args).contains("--client");
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        List<Mod> mods = mods(classes, new ArrayList<>(), args);

        List<ModContainer> containers = new ArrayList<>();
        for (String[] builtin : new String[][] {{"minecraft", "26.3"}, {"neoforge", "26.3.0"}}) {
            containers.add(new ModContainer(new Mod(builtin[0], builtin[1], gameDir)));
        }
        for (Mod mod : mods) {
            containers.add(new ModContainer(mod));
        }
        // the other mods the start is told are present (--mods ID,...), as stand-ins
        for (String id : StandInMods.present(args)) {
            containers.add(new ModContainer(new Mod(id, "0", gameDir)));
        }
        new ModList(containers, new ArrayList<IModFileInfo>(mods));

        // The game bus takes every event but the mods' own loading events, which go on each mod's bus.
        IEventBus gameBus = BusBuilder.builder().classChecker(type -> {
            if (IModBusEvent.class.isAssignableFrom(type)) {
                throw new IllegalArgumentException(type + " is posted on the mod buses");
            }
        }).build();
        List<IEventBus> modBuses = new ArrayList<>();
        // Jade finds its plugins by their annotation
        List<IWailaPlugin> jadePlugins = new ArrayList<>();
        for (Mod mod : mods) {
            IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            modBuses.add(modBus);
            Map<String, Map<String, Object>> annotated = annotatedClasses(mod.root());
            for (Map.Entry<String, Map<String, Object>> each : annotated.entrySet()) {
                if (each.getValue().containsKey("WailaPlugin") && ModList.get().isLoaded("jade")) {
                    jadePlugins.add((IWailaPlugin) Class.forName(each.getKey(), true, classes).getConstructor().newInstance());
                }
            }
            for (Map.Entry<String, Map<String, Object>> each : annotated.entrySet()) {
                Map<String, Object> subscriber = each.getValue();
                // A subscriber class is only used here when its modid names this mod, so one that
                // leaves modid out is never subscribed, although FML treats that attribute as
                // optional.
                if (mod.id().equals(subscriber.get("EventBusSubscriber.modid"))
                        && subscriber.getOrDefault("EventBusSubscriber.value", List.of(Dist.CLIENT.name(),
                                Dist.DEDICATED_SERVER.name())).toString().contains(FMLEnvironment.dist.name())) {
                    subscribe(Class.forName(each.getKey(), true, classes), modBus, gameBus);
                }
            }
            ModContainer container = ModList.get().getModContainerById(mod.id()).orElseThrow();
            for (Map.Entry<String, Map<String, Object>> each : annotated.entrySet()) {
                // Only a public constructor taking (IEventBus, ModContainer) is called, and a @Mod
                // class without one fails with NoSuchMethodException. FML also accepts
                // constructors taking other combinations of these parameters and Dist, or none.
                // Any dist set on @Mod is ignored here.
                if (mod.id().equals(each.getValue().get("Mod.value"))) {
                    Class.forName(each.getKey(), true, classes).getConstructor(IEventBus.class, ModContainer.class)
                            .newInstance(modBus, container);
                }
            }
        }

        // Registration, then the registries are baked; then the loading phases, each one's queued work after it.
        Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();
        registries.put(Registries.BLOCK, BuiltInRegistries.BLOCK);
        registries.put(Registries.ITEM, BuiltInRegistries.ITEM);
        registries.put(Registries.ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE);
        registries.put(Registries.MENU, BuiltInRegistries.MENU);
        registries.put(NeoForgeRegistries.Keys.CONDITION_CODECS, NeoForgeRegistries.CONDITION_SERIALIZERS);
        // RegisterEvent is posted for these five registries only, one registry at a time across
        // all mod buses. NeoForge posts it for every registry.
        for (Map.Entry<ResourceKey<?>, Registry<?>> registry : registries.entrySet()) {
            modBuses.forEach(bus -> bus.post(new RegisterEvent(registry.getKey(), registry.getValue())));
        }
        modBuses.forEach(bus -> bus.post(new RegisterPayloadHandlersEvent()));
        BuiltInRegistries.BLOCK.bake();
        CommonModLoader.registriesLoaded();
        if (client) {
            StandInMods.clientStarting(ModList.get()::isLoaded);
        }
        ParallelDispatchEvent[] phases = client
                ? new ParallelDispatchEvent[] {new FMLCommonSetupEvent(), new FMLClientSetupEvent(), new InterModEnqueueEvent()}
                : new ParallelDispatchEvent[] {new FMLCommonSetupEvent(), new InterModEnqueueEvent()};
        // Each phase reaches the mod buses one after another on this thread, whereas FML
        // dispatches these events to mods in parallel. InterModProcessEvent and
        // FMLLoadCompleteEvent are never posted.
        for (ParallelDispatchEvent phase : phases) {
            modBuses.forEach(bus -> bus.post(phase));
            phase.runQueuedWork();
        }

        MinecraftServer.dataLoads = new MinecraftServer.DataLoads() {
            @Override
            public List<PackResources> builtIn() {
                // the stand-in game shares its class path with the mods, so their packs stand for its own
                List<PackResources> packs = new ArrayList<>();
                for (Mod mod : mods) {
                    packs.add(PathPackResources.onClassPath("mod/" + mod.id(), classes));
                }
                return packs;
            }

            @Override
            public List<? extends PreparableReloadListener> listeners() {
                return new ArrayList<>(gameBus.post(new AddServerReloadListenersEvent()).listeners().values());
            }

            @Override
            public void reloaded(MinecraftServer server, ResourceManager resources, boolean success) {
                // after a reload that succeeded the server sends its data to every player
                if (success) {
                    gameBus.post(new OnDatapackSyncEvent(null));
                }
            }

            @Override
            public boolean loads(JsonObject file) {
                return ICondition.conditionsMatched(file);
            }
        };
        ServerLevel.events = new ServerLevel.Events() {
            @Override
            public void levelLoaded(ServerLevel level) {
                gameBus.post(new LevelEvent.Load(level));
            }

            @Override
            public void chunkLoaded(ServerLevel level, LevelChunk chunk, boolean generated) {
                gameBus.post(new ChunkEvent.Load(level, chunk));
            }

            @Override
            public void chunkUnloaded(ServerLevel level, LevelChunk chunk) {
                gameBus.post(new ChunkEvent.Unload(level, chunk));
            }

            @Override
            public void chunkSent(ServerPlayer player, LevelChunk chunk, ServerLevel level) {
                gameBus.post(new ChunkWatchEvent.Sent(player, chunk.getPos()));
            }

            @Override
            public void detonated(ServerLevel level, ServerExplosion explosion, List<BlockPos> toBlow) {
                gameBus.post(new ExplosionEvent.Detonate(level, explosion, toBlow));
            }
        };
        ClientRun[] player = new ClientRun[1];
        ServerRun run = new ServerRun(gameDir, new ServerRun.Hooks() {
            @Override
            public void starting(MinecraftServer server) {
                ServerLifecycleHooks.setCurrentServer(server);
                gameBus.post(new ServerAboutToStartEvent(server));
            }

            @Override
            public void started(MinecraftServer server) {
                gameBus.post(new ServerStartedEvent(server));
            }

            @Override
            public void tickEnd(MinecraftServer server) {
                gameBus.post(new ServerTickEvent.Post(server));
                if (player[0] != null) {
                    player[0].tick();
                }
            }

            @Override
            public void stopped(MinecraftServer server) {
                gameBus.post(new ServerStoppedEvent(server));
                ServerLifecycleHooks.setCurrentServer(null);
            }

            @Override
            public void joined(MinecraftServer server, ServerGamePacketListenerImpl connection) {
                gameBus.post(new PlayerEvent.PlayerLoggedInEvent(connection.player));
                if (player[0] != null) {
                    player[0].joined(connection);
                }
            }

            @Override
            public void left(MinecraftServer server, ServerGamePacketListenerImpl connection) {
                if (player[0] != null) {
                    player[0].left(connection);
                    if (Minecraft.getInstance().player == null) {
                        Minecraft.getInstance().connection = null;
                    }
                }
                gameBus.post(new PlayerEvent.PlayerLoggedOutEvent(connection.player));
            }

            @Override
            public boolean clicked(MinecraftServer server, ServerPlayer player, BlockPos pos, Direction face) {
                return gameBus.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face)).isCanceled();
            }

            @Override
            public boolean breaking(MinecraftServer server, ServerPlayer player, BlockPos pos, BlockState state) {
                return !gameBus.post(new BlockEvent.BreakEvent(player.level(), pos, state, player)).isCanceled();
            }

            @Override
            public void swung(MinecraftServer server, ServerPlayer player) {
                // the mod's client sends its air swing message, which has no body
                PayloadRegistrar.arrivedAtServer(player, Identifier.fromNamespaceAndPath("pelnolor", "air_swing"),
                        Unpooled.EMPTY_BUFFER);
            }
        }, System.out);
        // The server's commands are made before it starts; mods add theirs then.
        gameBus.post(new RegisterCommandsEvent(run.server().getCommands().getDispatcher()));
        // IMC's process phase: The One Probe's stand-in hands its API to the mods that asked for it.
        if (ModList.get().isLoaded("theoneprobe")) {
            TheOneProbe probe = new TheOneProbe();
            // Only The One Probe's messages are processed, and only those with the getTheOneProbe
            // method. Messages sent to any other mod are never handed out.
            for (InterModComms.IMCMessage message : InterModComms.getMessages("theoneprobe")) {
                if (message.method().equals("getTheOneProbe")) {
                    @SuppressWarnings("unchecked")
                    Function<ITheOneProbe, Void> asked = (Function<ITheOneProbe, Void>) message.messageSupplier().get();
                    probe.getTheOneProbe(asked);
                }
            }
            StandInMods.probeVerb(probe, run);
        }
        if (client) {
            player[0] = client(gameDir, modBuses, gameBus, run);
            StandInMods.serveClient(ModList.get()::isLoaded, () -> jadePlugins, run);
            // NeoForge's mod list: a mod's Config button opens the screen its container's factory makes
            StandInMods.modList(run, (id, parent) -> ModList.get().getModContainerById(id).flatMap(mod -> mod
                    .getCustomExtension(IConfigScreenFactory.class).map(factory -> factory.createScreen(mod, parent)))
                    .orElse(null));
        }
        JoinedRun.start(NeoForgeStart.class, run, player[0], args);
    }

    /**
     * Client mode: the mods' client registrations, the client's packs with the mods' pack finders, and the client's
     * happenings posted as NeoForge's events. The stand-in client ({@link ClientRun}) raises them as Fabric API's
     * events, which no mod hears in a NeoForge start, so they are passed on from there.
     */
    private static ClientRun client(Path gameDir, List<IEventBus> modBuses, IEventBus gameBus, ServerRun run) {
        Minecraft mc = Minecraft.getInstance();
        for (Event registration : new Event[] {new RegisterKeyMappingsEvent(), new RegisterMenuScreensEvent(),
                new RegisterClientExtensionsEvent(), new RegisterColorHandlersEvent.BlockTintSources(),
                new EntityRenderersEvent.RegisterLayerDefinitions(), new EntityRenderersEvent.RegisterRenderers(),
                new RegisterRangeSelectItemModelPropertyEvent()}) {
            modBuses.forEach(bus -> bus.post(registration));
        }
        // The stand-in bakes a state's model when it is first asked for: each bake goes to the mods as its own result.
        ModelLoadingPlugin.register(context -> context.modifyBlockModelAfterBake((model, state) -> {
            Map<BlockState, BlockStateModel> baked = new HashMap<>();
            baked.put(state, model);
            modBuses.forEach(bus -> bus.post(new ModelEvent.ModifyBakingResult(new ModelBakery.BakingResult(baked))));
            return baked.get(state);
        }));

        // A command the client's own dispatcher knows whole is run at the client; any other goes on to the server.
        CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
        gameBus.post(new RegisterClientCommandsEvent(commands));
        ClientSendMessageEvents.ALLOW_COMMAND.register(command -> {
            if (mc.player == null) {
                return true;
            }
            ParseResults<CommandSourceStack> parsed = commands.parse(command,
                    new CommandSourceStack(run.server(), mc.player, 4, mc.player.getScoreboardName()));
            if (parsed.getReader().canRead() || parsed.getContext().getCommand() == null) {
                return true;
            }
            try {
                commands.execute(parsed);
            } catch (CommandSyntaxException refused) {
                System.out.println("[client] " + refused.getMessage());
            }
            return false;
        });
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> gameBus.post(new ScreenEvent.Init.Post(screen)));
        ClientTickEvents.END_CLIENT_TICK.register(client -> gameBus.post(new ClientTickEvent.Post()));
        ClientChunkEvents.CHUNK_LOAD.register((level, chunk) -> gameBus.post(new ChunkEvent.Load(level, chunk)));
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            if (handler.remote == null) {
                handler.server = run.server().getPlayerList().getPlayerByName(client.player.getScoreboardName()).connection;
            }
            client.connection = handler;
            gameBus.post(new ClientPlayerNetworkEvent.LoggingIn(client.player));
        });
        // The server's payloads reach the client when they are sent to the player it plays.
        PacketDistributor.toClient = sent -> {
            ClientPacketListener connection = mc.connection;
            if (connection != null && connection.server.player == sent[0]) {
                PayloadRegistrar.arrivedAtClient(mc.player, (Identifier) sent[1], (ByteBuf) sent[2], mc::execute);
            }
        };

        List<RepositorySource> finders = new ArrayList<>();
        modBuses.forEach(bus -> bus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, finders::add)));
        ClientRun player = new ClientRun(run);
        ClientResources.load(gameDir, MinecraftServer.dataLoads.builtIn(), finders.toArray(new RepositorySource[0]));
        return player;
    }

    /**
     * Each static {@code @SubscribeEvent} method of a subscriber class, on the mod bus when its event is a
     * mod-bus event, on the game bus otherwise, as FML sorts them.
     */
    private static void subscribe(Class<?> subscriber, IEventBus modBus, IEventBus gameBus) {
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent marked = method.getAnnotation(SubscribeEvent.class);
            // Methods that are not static or do not take exactly one parameter are skipped without
            // error.
            if (marked == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<Event> type = (Class<Event>) method.getParameterTypes()[0];
            method.setAccessible(true);
            Consumer<Event> call = event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException failed) {
                    throw failed.getCause() instanceof RuntimeException e ? e : new RuntimeException(failed.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            };
            EventPriority priority = marked.priority();
            (IModBusEvent.class.isAssignableFrom(type) ? modBus : gameBus)
                    .addListener(priority, marked.receiveCanceled(), type, call);
        }
    }

    /**
     * The classes of a mod's root carrying {@code @Mod} or {@code @EventBusSubscriber}, with the annotations'
     * values, read from the class files without loading them, as FML's scan does.
     */
    private static Map<String, Map<String, Object>> annotatedClasses(Path root) throws IOException {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        List<Path> files;
        try (Stream<Path> all = Files.walk(root)) {
            files = all.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : files) {
            Map<String, Object> values = new LinkedHashMap<>();
            try (InputStream in = Files.newInputStream(file)) {
                // Only @Mod, @EventBusSubscriber and Jade's @WailaPlugin are recorded, unlike
                // FML's scan, which keeps every annotation. Inside an array only enum items are
                // collected, so a string or number array comes out as an empty list.
                new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        String name = Type.getType(descriptor).getClassName();
                        String simple = name.equals("net.neoforged.fml.common.Mod") ? "Mod"
                                : name.equals("net.neoforged.fml.common.EventBusSubscriber") ? "EventBusSubscriber"
                                : name.equals("snownee.jade.api.WailaPlugin") ? "WailaPlugin" : null;
                        if (simple == null) {
                            return null;
                        }
                        values.put(simple, true);
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String key, Object value) {
                                values.put(simple + "." + key, value);
                            }

                            @Override
                            public AnnotationVisitor visitArray(String key) {
                                List<String> items = new ArrayList<>();
                                values.put(simple + "." + key, items);
                                return new AnnotationVisitor(Opcodes.ASM9) {
                                    @Override
                                    public void visitEnum(String unused, String enumDescriptor, String value) {
                                        items.add(value);
                                    }
                                };
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE);
            }
            if (!values.isEmpty()) {
                String relative = root.relativize(file).toString().replace(root.getFileSystem().getSeparator(), ".");
                out.put(relative.substring(0, relative.length() - ".class".length()), values);
            }
        }
        return out;
    }
}
