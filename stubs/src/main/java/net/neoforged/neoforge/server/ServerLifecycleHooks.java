// Stand-in for NeoForge's ServerLifecycleHooks: only what this mod calls.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer current;

    private ServerLifecycleHooks() {}

    /** The server from its start to its stop; null otherwise. */
    public static MinecraftServer getCurrentServer() {
        return current;
    }

    public static void setCurrentServer(MinecraftServer server) {
        current = server;
    }
}
