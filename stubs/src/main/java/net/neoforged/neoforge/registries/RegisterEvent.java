// Stand-in for NeoForge's RegisterEvent: only what this mod calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod buses once per registry, while it takes new entries. */
public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<?> key;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<?> key, Registry<?> registry) {
        this.key = key;
        this.registry = registry;
    }

    public ResourceKey<?> getRegistryKey() {
        return key;
    }

    /** Registers the value when this event is the named registry's; other registries' calls are skipped. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<?> registryKey, Identifier name, Supplier<T> value) {
        if (key.equals(registryKey)) {
            Registry.register((Registry<Object>) registry, name, value.get());
        }
    }
}
