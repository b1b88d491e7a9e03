// Stand-in for Fabric's QuadEmitter: only what this mod calls.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

/** Takes quads one at a time: set the quad up, then emit() hands it on and clears the emitter. */
public interface QuadEmitter {
    QuadEmitter cullFace(Direction side);

    QuadEmitter fromBakedQuad(BakedQuad quad);

    QuadEmitter ambientOcclusion(TriState smooth);

    QuadEmitter shadeMode(ShadeMode mode);

    QuadEmitter emit();
}
