// Host helper (no game type): the screen-side hooks a loader hangs its screen events on.
package host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;

/**
 * Fabric's {@code ScreenEvents.AFTER_INIT} and NeoForge's {@code ScreenEvent.Init.Post} are fired from here: a start
 * adds a listener, {@link Screen#init(net.minecraft.client.Minecraft, int, int)} calls it after every init. A screen
 * paints into an image with {@link Screen#paintTo}; its live widget list is {@link Screen#widgets()}.
 */
public final class Screens {
    private static final List<Consumer<Screen>> AFTER_INIT = new CopyOnWriteArrayList<>();

    private Screens() {
    }

    public static void afterInit(Consumer<Screen> listener) {
        AFTER_INIT.add(listener);
    }

    public static void initialized(Screen screen) {
        for (Consumer<Screen> each : AFTER_INIT) each.accept(screen);
    }
}
