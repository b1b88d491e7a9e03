// Stand-in for the game's BakedQuad: only what this mod calls.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.joml.Vector3fc;

/**
 * One four-cornered face of a baked model: its corners in block units, each corner's texture
 * coordinates packed as two float bits in a long (u high, v low), the side it faces and its material.
 */
public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
        long packedUV0, long packedUV1, long packedUV2, long packedUV3, Direction direction,
        MaterialInfo materialInfo) {

    /** The sprite a quad is textured from, its tint slot (-1 none) and whether it is shaded. */
    public record MaterialInfo(TextureAtlasSprite sprite, int tintIndex, boolean shade) {
    }

    /** The corner at 0 to 3. */
    public Vector3fc position(int corner) {
        return corner == 0 ? position0 : corner == 1 ? position1 : corner == 2 ? position2 : position3;
    }
}
