// Stand-in for Fabric API's ClientTickEvents: only what this mod calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    /** At the end of every client tick, in a world or not. */
    public static final Event<EndTick> END_CLIENT_TICK = Event.createArrayBacked(EndTick.class,
            all -> client -> { for (EndTick l : all) l.onEndTick(client); });

    private ClientTickEvents() {}

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
