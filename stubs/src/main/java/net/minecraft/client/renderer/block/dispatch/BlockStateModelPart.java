// Stand-in for the game's BlockStateModelPart: only what this mod calls.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

/** One piece of a block's model: its quads per side (null side = never culled). */
public interface BlockStateModelPart {
    List<BakedQuad> getQuads(Direction side);

    boolean useAmbientOcclusion();

    Material.Baked particleMaterial();

    int materialFlags();
}
