// Stand-in for Fabric API's ServerTickEvents: only the events this mod and the start use.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    public static final Event<StartTick> START_SERVER_TICK = Event.createArrayBacked(StartTick.class,
            all -> server -> { for (StartTick l : all) l.onStartTick(server); });
    public static final Event<EndTick> END_SERVER_TICK = Event.createArrayBacked(EndTick.class,
            all -> server -> { for (EndTick l : all) l.onEndTick(server); });

    private ServerTickEvents() {}

    @FunctionalInterface
    public interface StartTick {
        void onStartTick(MinecraftServer server);
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
