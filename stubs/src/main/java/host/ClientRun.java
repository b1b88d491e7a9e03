// Host stand-in for the game's client in a start's client mode: plays one player of the start's server over an
// in-process connection, ticks after the server, and reads the console verbs that stand for the player at the client.
package host;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

import com.pelnolor.Client;
import com.pelnolor.client.texture.WearPackSource;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ClientRun {
    /** Key names the {@code key} verb takes, as SDL/HID scancodes; a letter is 4 + its place in the alphabet. */
    private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("esc", 41), Map.entry("enter", 40),
            Map.entry("tab", 43), Map.entry("backspace", 42), Map.entry("space", 44), Map.entry("delete", 76),
            Map.entry("right", 79), Map.entry("left", 80), Map.entry("down", 81), Map.entry("up", 82),
            Map.entry("home", 74), Map.entry("end", 77), Map.entry("pageup", 75), Map.entry("pagedown", 78));

    private final ServerRun run;
    private final Minecraft mc = Minecraft.getInstance();
    private final Set<Long> chunksShown = new HashSet<>();
    private volatile ServerGamePacketListenerImpl connection;
    /** The server's side of the menu the client shows; null when none. */
    private AbstractContainerMenu menuShown;
    /**
     * The joined form's: where chat lines and commands ({@code chat}) and tab's asks ({@code suggest}) go to the server of
     * the other game; null otherwise.
     */
    private volatile java.util.function.BiConsumer<String, String> chatTo;
    private int mouseX;
    private int mouseY;

    public ClientRun(ServerRun run) {
        this.run = run;
        Screens.afterInit(screen -> ScreenEvents.AFTER_INIT.invoker().afterInit(mc, screen, screen.width, screen.height));
        run.afterEachLine(this::frame);
        run.verb("chat TEXT", words -> chat(String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length))));
        run.verb("key NAME|CODE", words -> key(words[1]));
        run.verb("type TEXT", words -> type(String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length))));
        run.verb("click X Y", words -> {
            if (words.length == 3) {
                click(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            } else {
                // click NAME X Y Z [sneak]: the server's verb, a player hitting a block
                run.click(words);
            }
        });
        run.verb("scroll N", words -> scroll(Double.parseDouble(words[1])));
        run.verb("screen", words -> System.out.println("[client] " + named(mc.gui.screen())));
        run.verb("shot FILE.png", words -> shot(words[1]));
        run.verb("record X Y Z", words -> record(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
        run.verb("quads X Y Z", words -> ClientQuads.print(words, System.out));
        run.verb("dump NAME FILE.png", words -> dump(words[1], words[2]));
        // tab in the chat box: the server completes the line as the player typed it
        run.verb("suggest /PARTIAL", words -> {
            java.util.function.BiConsumer<String, String> elsewhere = chatTo;
            if (elsewhere != null) {
                // the joined form's console hands the line over as typed, as one word (JoinedRun.serve)
                elsewhere.accept("suggest", words[1]);
            } else if (connection == null) {
                System.out.println("[client] not in a world: no chat to complete");
            } else {
                run.suggest(connection.player.createCommandSourceStack(), run.typed(), "[client] ");
            }
        });
    }

    /** A player joined the server: the client plays the first one, over that player's connection. */
    public void joined(ServerGamePacketListenerImpl playing) {
        if (connection != null) {
            return;
        }
        connection = playing;
        ServerPlayer player = playing.player;
        mc.singleplayerServer = true;
        mc.gameMode = new MultiPlayerGameMode(player);
        ClientPlayNetworking.connect(playing);
        enter(new ClientLevel(player.level()), player.getScoreboardName(), player.getX(), player.getY(), player.getZ(),
                new ClientPacketListener());
    }

    /** The client comes into a level as the named player, standing there, over the client's end of the connection. */
    public void enter(ClientLevel level, String name, double x, double y, double z, ClientPacketListener listener) {
        mc.level = level;
        mc.player = new LocalPlayer(level, name);
        mc.player.setPos(x, y, z);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(listener, ClientPlayNetworking::send, mc);
        System.out.println("[client] playing as " + name);
        tick();
    }

    /** The joined form's: chat lines, commands and tab's asks go to the server of the other game, each with its kind. */
    public void chatTo(java.util.function.BiConsumer<String, String> server) {
        chatTo = server;
    }

    /** A player left: when it is the client's, the client is back out of a world. */
    public void left(ServerGamePacketListenerImpl gone) {
        if (gone != connection) {
            return;
        }
        leave();
    }

    /** The client is back out of a world. */
    public void leave() {
        ClientPlayNetworking.connect((ServerGamePacketListenerImpl) null);
        connection = null;
        chatTo = null;
        mc.level = null;
        mc.player = null;
        mc.gameMode = null;
        mc.singleplayerServer = false;
        chunksShown.clear();
        System.out.println("[client] left the world");
        tick();
    }

    /** One client tick: chunks the server has loaded come in, the queued work runs, then the tick listeners and the open screen. */
    public void tick() {
        ServerGamePacketListenerImpl playing = connection;
        if (playing != null && mc.level != null) {
            follow(playing.player);
            for (LevelChunk chunk : playing.player.level().loadedChunks()) {
                if (chunksShown.add(chunk.getPos().toLong())) {
                    ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(mc.level,
                            mc.level.getChunk(chunk.getPos().x(), chunk.getPos().z()));
                }
            }
        }
        if (playing != null) {
            menus(playing.player);
        }
        mc.runAllTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        Screen open = mc.gui.screen();
        if (open != null) {
            open.tick();
        }
        mc.runAllTasks();
        frame();
    }

    /** A frame: the open screen drawn, as the game draws one after every tick and input (screens place widgets as they draw). */
    private void frame() {
        Screen open = mc.gui.screen();
        if (open != null) {
            open.paintTo(new BufferedImage(open.width, open.height, BufferedImage.TYPE_INT_ARGB), mouseX, mouseY);
        }
    }

    /**
     * The menu the server holds open for the player: a new one opens its screen, its slots show the server's, and a
     * screen closed on the client closes it on the server.
     */
    private void menus(ServerPlayer player) {
        AbstractContainerMenu served = player.containerMenu;
        if (served != null && served != menuShown) {
            menuShown = served;
            MenuScreens.create(served.getType(), mc, served.containerId, player.containerTitle);
        }
        if (menuShown != null && !(mc.gui.screen() instanceof AbstractContainerScreen<?> open
                && open.getMenu().containerId == menuShown.containerId)) {
            menuShown.removed(player);
            player.containerMenu = null;
            menuShown = null;
        }
        if (menuShown != null) {
            AbstractContainerMenu own = ((AbstractContainerScreen<?>) mc.gui.screen()).getMenu();
            for (int slot = 0; slot < own.slots.size(); slot++) {
                own.slots.get(slot).set(menuShown.slots.get(slot).getItem());
            }
        }
    }

    private void follow(ServerPlayer player) {
        if (mc.player != null) {
            mc.player.setPos(player.getX(), player.getY(), player.getZ());
        }
    }

    /** A chat line sent: a leading slash makes it a command, which the client's mods may keep; the rest goes to the server. */
    private void chat(String text) {
        ServerGamePacketListenerImpl playing = connection;
        java.util.function.BiConsumer<String, String> elsewhere = chatTo;
        if (playing == null && elsewhere == null) {
            System.out.println("[client] not in a world: nothing to chat to");
            return;
        }
        if (text.startsWith("/") && !ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(text.substring(1))) {
            System.out.println("[client] " + text + " was taken by the client");
        } else if (elsewhere != null) {
            elsewhere.accept("chat", text);
        } else {
            run.chat(playing.player, text);
        }
        tick();
    }

    /**
     * A key pressed: to the open screen, or else to the key mappings. Modifiers go before it: {@code ctrl+z}, {@code shift+tab};
     * in a world with no screen open, the debug combos {@code f3+t} (reload the resources) and {@code f3+c} (crash).
     */
    private void key(String spec) {
        int modifiers = 0;
        String name = spec.toLowerCase(java.util.Locale.ROOT);
        for (String[] mod : new String[][] {{"shift+", "1"}, {"ctrl+", "2"}, {"alt+", "4"}}) {
            if (name.startsWith(mod[0])) {
                modifiers |= Integer.parseInt(mod[1]);
                name = name.substring(mod[0].length());
            }
        }
        Integer code = KEYS.get(name);
        if (code == null && name.length() == 1 && name.charAt(0) >= 'a' && name.charAt(0) <= 'z') {
            code = 4 + name.charAt(0) - 'a';
        }
        if (code == null && name.matches("\\d+")) {
            code = Integer.parseInt(name);
        }
        Screen open = mc.gui.screen();
        if (open == null && code != null && code == 41 && mc.level != null) {
            // Esc in a world brings up the game's menu
            mc.gui.setScreen(new PauseScreen());
            System.out.println("[client] key esc: now " + named(mc.gui.screen()));
        } else if (open == null && mc.level != null && name.equals("f3+t")) {
            mc.reloadResourcePacks();
            System.out.println("[client] resources reloaded");
        } else if (open == null && mc.level != null && name.equals("f3+c")) {
            run.crash("client");
        } else if (open == null) {
            KeyMapping.click(code == null ? spec : String.valueOf(code));
            System.out.println("[client] key " + spec + " pressed in the game");
        } else if (code == null) {
            System.out.println("[client] no key " + spec);
            return;
        } else {
            mc.modifiersDown = modifiers;
            boolean taken = open.keyPressed(new KeyEvent(code, code, modifiers));
            mc.modifiersDown = 0;
            System.out.println("[client] key " + spec + " (" + code + ") " + (taken ? "taken by " : "not taken by ") + named(open));
        }
        tick();
    }

    private void type(String text) {
        Screen open = mc.gui.screen();
        if (open == null) {
            System.out.println("[client] no screen is open to type in");
            return;
        }
        text.codePoints().forEach(point -> open.charTyped(new CharacterEvent(point)));
        System.out.println("[client] typed " + text.length() + " characters in " + named(open));
        tick();
    }

    private void click(int x, int y) {
        mouseX = x;
        mouseY = y;
        Screen open = mc.gui.screen();
        if (open == null) {
            System.out.println("[client] no screen is open to click on");
            return;
        }
        boolean taken = open.mouseClicked(new MouseButtonEvent(x, y, 0), false);
        open.mouseReleased(new MouseButtonEvent(x, y, 0));
        System.out.println("[client] click at " + x + ", " + y + (taken ? " taken" : " not taken") + "; now " + named(mc.gui.screen()));
        tick();
    }

    private void scroll(double amount) {
        Screen open = mc.gui.screen();
        if (open == null) {
            System.out.println("[client] no screen is open to scroll");
            return;
        }
        boolean taken = open.mouseScrolled(mouseX, mouseY, 0, amount);
        System.out.println("[client] scroll " + amount + " at " + mouseX + ", " + mouseY + (taken ? " taken" : " not taken"));
        tick();
    }

    /** The open screen painted at twice the gui size, as a 960×540 window shows it. */
    private void shot(String file) {
        Screen open = mc.gui.screen();
        if (open == null) {
            System.out.println("[client] no screen is open");
            return;
        }
        BufferedImage image = new BufferedImage(open.width * 2, open.height * 2, BufferedImage.TYPE_INT_ARGB);
        open.paintTo(image, mouseX, mouseY);
        try {
            ImageIO.write(image, "png", new File(file));
        } catch (IOException failed) {
            throw new IllegalStateException("cannot write " + file, failed);
        }
        System.out.println("[client] wrote " + named(open) + " to " + file);
    }

    /** A picture of the wear pack, such as {@code grass_top_2_r0}, written to a PNG as the block atlas read it. */
    private void dump(String name, String file) {
        Identifier id = Identifier.fromNamespaceAndPath("pelnolor", "textures/block/" + name + ".png");
        IoSupplier<InputStream> found = mc.getResourceManager().listPacks()
                .filter(pack -> WearPackSource.ID.equals(pack.packId()))
                .map(pack -> pack.getResource(PackType.CLIENT_RESOURCES, id)).filter(java.util.Objects::nonNull)
                .findFirst().orElse(null);
        if (found == null) {
            System.out.println("[client] the wear pack holds no " + name);
            return;
        }
        try (InputStream in = found.get()) {
            java.nio.file.Files.write(new File(file).toPath(), in.readAllBytes());
        } catch (IOException failed) {
            throw new IllegalStateException("cannot write " + file, failed);
        }
        System.out.println("[client] wrote " + id + " of the wear pack to " + file);
    }

    /** What the client holds for a square: the wear record and the block the ghost stands for. */
    private void record(int x, int y, int z) {
        short record = Client.ghostRecordAt(mc.level, x, y, z);
        int origin = Client.ghostOriginAt(x, y, z);
        System.out.println("[client] " + x + ", " + y + ", " + z + ": record " + record + ", origin "
                + (origin < 0 ? "none" : BuiltInRegistries.BLOCK.getKey(Block.stateById(origin).getBlock())));
    }

    private static String named(Screen screen) {
        return screen == null ? "no screen is open" : "screen " + screen.getClass().getSimpleName()
                + " \"" + screen.getTitle().getString() + "\"";
    }
}
