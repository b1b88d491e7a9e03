// Stand-in for the game's VertexConsumer: only what this mod calls (it hands on nothing here).
package com.mojang.blaze3d.vertex;

/** Where a renderer's vertices go. */
public interface VertexConsumer {
}
