// Stand-in for the game's Half: only what this mod calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

/** Which part of a block space a stair's or trapdoor's state fills. */
public enum Half implements StringRepresentable {
    TOP, BOTTOM;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
