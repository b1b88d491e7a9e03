// Stand-in for the game's FluidModel: only what this mod calls.
package net.minecraft.client.renderer.block;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.resources.model.sprite.Material;

/** How a fluid is drawn: its still sprite and the tint of its quads (null when untinted). */
public record FluidModel(Material.Baked stillMaterial, BlockTintSource tintSource) {
}
