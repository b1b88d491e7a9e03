// Stand-in for the game's RegistryAccess: only what this mod calls.
package net.minecraft.core;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

/** The registries by their keys. */
public final class RegistryAccess {
    /** The built-in registries, and an enchantment registry the packs fill (empty until they do). */
    public static final RegistryAccess BUILT_IN = new RegistryAccess(Map.of(
            Registries.BLOCK, BuiltInRegistries.BLOCK,
            Registries.ITEM, BuiltInRegistries.ITEM,
            Registries.ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE,
            Registries.MENU, BuiltInRegistries.MENU,
            Registries.ENCHANTMENT, new MappedRegistry<>(Registries.ENCHANTMENT)));

    private final Map<ResourceKey<?>, Registry<?>> registries;

    private RegistryAccess(Map<ResourceKey<?>, Registry<?>> registries) {
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<?> key) {
        Registry<?> found = registries.get(key);
        if (found == null) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<T>) found;
    }
}
