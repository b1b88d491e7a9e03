// Stand-in for NeoForge's NeoForgeRegistries: only what this mod calls.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.common.conditions.ICondition;

public final class NeoForgeRegistries {
    /** The codecs of the conditions data may name, by condition type. */
    public static final MappedRegistry<MapCodec<? extends ICondition>> CONDITION_SERIALIZERS = new MappedRegistry<>();

    private NeoForgeRegistries() {}

    public static final class Keys {
        public static final ResourceKey<Object> CONDITION_CODECS =
                ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("neoforge", "condition_codecs"));

        private Keys() {}
    }
}
