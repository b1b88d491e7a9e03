// Stand-in for NeoForge's BakeCallback: told when a registry is baked.
package net.neoforged.neoforge.registries.callback;

import net.minecraft.core.Registry;

@FunctionalInterface
public interface BakeCallback<T> {
    void onBake(Registry<T> registry);
}
