// Stand-in for Fabric API's ScreenEvents: only what this mod calls.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    /** A screen has run its init, at the size given. */
    public static final Event<AfterInit> AFTER_INIT = Event.createArrayBacked(AfterInit.class,
            all -> (client, screen, w, h) -> { for (AfterInit l : all) l.afterInit(client, screen, w, h); });

    private ScreenEvents() {}

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }
}
