package com.pelnolor.fabric;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.pelnolor.item.ModAchievements;

import java.util.List;

import net.fabricmc.fabric.api.resource.conditions.v1.ResourceCondition;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditionType;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;
import net.minecraft.class_2960;
import net.minecraft.class_7225;

/**
 * The Fabric resource condition that lets a data pack entry load only when every setting it lists
 * is switched on.
 */
public final class FabricConditions {

    /**
     * The condition id data packs name is "pelnolor:settings".
     */
    static final class_2960 ID = class_2960.method_60655("pelnolor", "settings");

    record Settings(List<String> settings) implements ResourceCondition {

        /**
         * A condition reads {"settings": [...]}. The settings field is required, so an entry
         * without it fails to decode.
         */
        static final MapCodec<Settings> CODEC = RecordCodecBuilder.mapCodec(in -> in.group(
                Codec.STRING.listOf().fieldOf("settings").forGetter(Settings::settings))
                .apply(in, Settings::new));
        static final ResourceConditionType<Settings> TYPE = ResourceConditionType.create(ID, CODEC);

        @Override
        public ResourceConditionType<?> getType() {
            return TYPE;
        }

        @Override
        public boolean test(class_7225.class_7874 registries) {
            // The registries are not looked at; only the listed settings decide.
            return ModAchievements.allOn(settings);
        }
    }

    private FabricConditions() {
        // static only
    }

    /** Registers the condition type. */
    public static void register() {
        // This ties the id to the codec, so data packs using the id can be decoded.
        ResourceConditions.register(Settings.TYPE);
    }
}
