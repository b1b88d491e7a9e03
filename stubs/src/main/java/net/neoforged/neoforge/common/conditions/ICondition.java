// Stand-in for NeoForge's ICondition: only what this mod calls.
package net.neoforged.neoforge.common.conditions;

import com.mojang.serialization.MapCodec;

/** A condition data names to load an entry or leave it out. */
public interface ICondition {
    boolean test(IContext context);

    MapCodec<? extends ICondition> codec();

    /** What a condition may ask about the load it is part of. */
    interface IContext {}
}
