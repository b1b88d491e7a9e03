/*
 * Wraps a list of setting names as a NeoForge load condition, read and written through a single
 * map codec, with the decision left wholly to ModAchievements.
 */
package com.pelnolor.neoforge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.pelnolor.item.ModAchievements;

import java.util.List;

import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * A NeoForge {@linkplain ICondition condition} that loads an advancement only when {@link ModAchievements#loads}
 * accepts its settings.
 */
public record NeoForgeAdvancementSettings(List<String> settings) implements ICondition
{
    /**
     * Reads and writes the condition as a "settings" field holding a list of strings.
     */
    public static final MapCodec<NeoForgeAdvancementSettings> CODEC =
        Codec.STRING.listOf().fieldOf("settings").xmap(NeoForgeAdvancementSettings::new, NeoForgeAdvancementSettings::settings);

    @SuppressWarnings("removal")
    @Override
    public boolean test(IContext context)
    {
        // The context is never consulted; only the settings decide.
        return ModAchievements.loads(settings);
    }

    @Override
    public MapCodec<? extends ICondition> codec()
    {
        return CODEC;
    }
}
