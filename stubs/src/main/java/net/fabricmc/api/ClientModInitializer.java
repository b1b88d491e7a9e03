// Stand-in for Fabric Loader's ClientModInitializer: only what this mod calls.
package net.fabricmc.api;

/** The "client" entrypoint: run after the "main" ones, on a client only. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
