/*
 * Defines a NeoForge data condition that holds when ModAchievements.allOn accepts its list of
 * setting names, and registers that condition's codec under the pelnolor:settings id through a
 * RegisterEvent.
 */
package com.pelnolor.neoforge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.pelnolor.item.ModAchievements;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class NeoForgeConditions {
    /**
     * Data files name this id as the condition type, so it must match the key the codec is
     * registered under.
     */
    static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("pelnolor", "settings");

    record Settings(List<String> settings) implements ICondition {
        /**
         * Decodes an object such as {"settings": ["a", "b"]} into the string list; the settings
         * field is required.
         */
        static final MapCodec<Settings> CODEC = RecordCodecBuilder.mapCodec(in -> in.group(Codec.STRING.listOf().fieldOf("settings").forGetter(Settings::settings)).apply(in, Settings::new));

        @Override
        public boolean test(IContext context) {
            // The result comes only from ModAchievements.allOn; the context is not consulted.
            return ModAchievements.allOn(settings);
        }

        @Override
        public MapCodec<? extends ICondition> codec() {
            return CODEC;
        }
    }

    private NeoForgeConditions() {
    }

    static void register(RegisterEvent event) {
        // The callback runs only when the event is for the condition-codec registry, so other
        // registry events pass through untouched.
        event.register(NeoForgeRegistries.Keys.CONDITION_CODECS, helper ->
                helper.register(ID, Settings.CODEC));
    }
}
