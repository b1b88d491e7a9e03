// Stand-in for the game's PackSelectionConfig: only what this mod calls.
package net.minecraft.server.packs;

import net.minecraft.server.packs.repository.Pack;

/** Whether a pack is always on, where it goes by default, and whether it may move. */
public record PackSelectionConfig(boolean required, Pack.Position defaultPosition, boolean fixedPosition) {
}
