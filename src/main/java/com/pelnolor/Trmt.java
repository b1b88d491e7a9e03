package com.pelnolor;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The static core of the mod: its log, its version and the server it runs beside.
 *
 * <p>The loader module that starts the mod hands in the version and the way to find the running
 * server; until then the version is unknown and no server is running.
 */
public final class Trmt {

    /** The mod's log. */
    public static final Logger LOG = LoggerFactory.getLogger("TRMT: Reimagined");

    private static volatile String version = "unknown";
    private static volatile Supplier<MinecraftServer> host = () -> null;

    private Trmt() {}

    /**
     * Logs an error loudly. A trailing Throwable among the arguments is logged with its trace.
     *
     * @param format the message, with {} placeholders.
     * @param args the values for the placeholders.
     */
    public static void error(String format, Object... args) {
        LOG.error(format, args);
    }

    /**
     * The mod's version.
     *
     * @return the version the loader reported, or "unknown" before it did; never null.
     */
    public static String version() {
        return version;
    }

    /**
     * Takes the mod's version as the loader reports it.
     *
     * @param loaderVersion the version; null leaves the current one.
     */
    public static void useVersion(String loaderVersion) {
        if (loaderVersion != null) {
            version = loaderVersion;
        }
    }

    /**
     * Takes the way to find the running server.
     *
     * @param server gives the running server, or null when none runs.
     */
    public static void useHost(Supplier<MinecraftServer> server) {
        host = server == null ? () -> null : server;
    }

    /**
     * The server that runs now.
     *
     * @return the running server, or null when none runs.
     */
    public static MinecraftServer runningServer() {
        return host.get();
    }

    /**
     * Whether the calling thread is the running server's own.
     *
     * @return false when no server runs.
     */
    public static boolean onServerThread() {
        MinecraftServer server = runningServer();
        return server != null && server.isSameThread();
    }
}
