/*
 * Defines a Forge condition whose test result is ModAchievements.allOn applied to its list of
 * setting names, and registers that condition's codec under the pelnolor:settings key when Forge
 * fires its registry event.
 */
package com.pelnolor.forge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.pelnolor.item.ModAchievements;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@SuppressWarnings("deprecation")
public final class ForgeConditions {
    static final ResourceLocation ID =
        ResourceLocation.fromNamespaceAndPath("pelnolor", "settings");

    record Settings(List<String> settings) implements ICondition {
        /**
         * Decodes and encodes a map with one required "settings" field holding a list of strings.
         */
        static final MapCodec<Settings> CODEC = RecordCodecBuilder.mapCodec(in -> in.group(
            Codec.STRING.listOf().fieldOf("settings").forGetter(Settings::settings)
        ).apply(in, Settings::new));

        @Override
        public boolean test(IContext context, DynamicOps<?> ops) {
            // Only the decoded list decides the result; the context and ops arguments are ignored.
            return ModAchievements.allOn(settings);
        }

        @Override
        public MapCodec<? extends ICondition> codec() {
            return CODEC;
        }
    }

    private ForgeConditions() {}

    static void register(RegisterEvent event) {
        // Binds ID to the codec in the condition serializer registry.
        event.register(ForgeRegistries.Keys.CONDITION_SERIALIZERS, helper ->
                helper.register(ID, Settings.CODEC));
    }
}
