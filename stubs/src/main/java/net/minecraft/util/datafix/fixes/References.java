// Stand-in for the game's References: the kinds of data the game's fixer upgrades; only those this mod and the stand-in game name.
package net.minecraft.util.datafix.fixes;

import com.mojang.datafixers.DSL;

public final class References {
    public static final DSL.TypeReference CHUNK = () -> "chunk";
    public static final DSL.TypeReference ENTITY_TREE = () -> "entity_tree";

    private References() {}
}
