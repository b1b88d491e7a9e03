/*
 * Wraps a block's fallback model and, at draw time, replaces its geometry with quads built from
 * the ghost record, origin, outline, rotation, snow and stair data read at that position.
 * emitQuads gathers those values once, tags the material for FREX or OptiFine when either is
 * present, then sends each of the six sides and then the uncullled set through emit. emit drops a
 * side whose face the renderer culls and gives every quad one ambient-occlusion and shade choice.
 * Particle lookups are routed through the ghost dust sprite as well.
 */
package com.pelnolor.fabric;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pelnolor.Client;
import com.pelnolor.block.BlockGhost;
import com.pelnolor.client.GhostLayers;
import com.pelnolor.client.model.GhostDust;
import com.pelnolor.client.model.GhostQuads;
import com.pelnolor.client.render.OptiFineMaterial;
import com.pelnolor.erosion.Rotations;

import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.model.loading.v1.wrapper.WrapperBlockStateModel;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.ShadeMode;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Fabric model wrapper that emits a ghosted block's quads, side by side,
 * with each side's quads skipped when the renderer culls that face.
 */
public class GhostModelFabric extends WrapperBlockStateModel {

    /**
     * The fallback goes to the wrapper, which serves it to the particle lookups below.
     */
    public GhostModelFabric(BlockStateModel fallback) {
        super(fallback);
    }

    @Override
    public void emitQuads(QuadEmitter context, BlockAndTintGetter level, BlockPos pos, BlockState state,
                          RandomSource random, Predicate<Direction> cullTest) {
        // Each per-position input is read once here and passed unchanged to every build and glow
        // call below, so all sides see the same record, origin and outline.
        short record = Client.ghostRecordAt(level, pos.getX(), pos.getY(), pos.getZ());
        int origin = Client.ghostOriginAt(pos.getX(), pos.getY(), pos.getZ());
        int outline = BlockGhost.outlineAt(level, pos, origin);
        // One rotation shared by every quad set below.
        int rotation = GhostQuads.rotationAt(level, pos, record, origin);
        // Takes only x and z, so every block in one vertical column gets the same fringe turn.
        int fringeTurn = Rotations.forPosition(pos.getX(), pos.getZ());
        boolean snowed = BlockGhost.snowedAt(level, pos);
        java.util.List<AABB> stairs = BlockGhost.stairBoxesAt(level, pos, origin);
        // FREX gets the claim before the first quad goes in.
        if (FrexMaterial.active()) FrexMaterial.of(GhostQuads.claimOf(record, origin, rotation),
                GhostLayers.of(origin));

        // Under OptiFine the claim is pushed on its buffer for the whole emit
        // and popped again in the finally block.
        VertexConsumer optifine = OptiFineMaterial.pushes()
                ? OptiFabricEntry.bufferOf(context, GhostLayers.of(origin)) : null;
        // Same arguments as the FREX claim above, so both paths tag the quads with one claim
        // value.
        if (optifine != null) OptiFineMaterial.pushClaim(GhostQuads.claimOf(record, origin, rotation), optifine);
        // The try makes popClaim run even if building or emitting a quad throws, so OptiFine's
        // buffer is not left with the claim pushed.
        try {
            // Stair shapes are shaded the vanilla way.
            boolean stair = stairs != null && !stairs.isEmpty();
            // Ambient occlusion is turned off where the hook draws this block.
            TriState smooth = GhostQuads.drawnByHook(level, pos) ? TriState.FALSE : TriState.DEFAULT;
            // For example, a position with one stair box gets VANILLA, while a null or empty stair
            // list gets ENHANCED.
            ShadeMode shade = stair ? ShadeMode.VANILLA : ShadeMode.ENHANCED;
            // Each face is built and emitted as its own set, so a culled face costs only the
            // build, not the emit.
            for (Direction side : Direction.values()) {
                emit(context, GhostQuads.build(level, pos, record, origin, outline,
                                rotation, fringeTurn, snowed, side, stairs), side, cullTest, smooth, shade);
                emitGlow(context, GhostQuads.glow(record, origin, outline,
                                rotation, fringeTurn, snowed, side, stairs), side, cullTest, smooth, shade);
            }
            // The null side carries quads with no cull face; emit never skips these, whatever
            // cullTest says.
            emit(context, GhostQuads.build(level, pos, record, origin, outline,
                            rotation, fringeTurn, snowed, null, stairs), null, cullTest, smooth, shade);
            emitGlow(context, GhostQuads.glow(record, origin, outline,
                            rotation, fringeTurn, snowed, null, stairs), null, cullTest, smooth, shade);
        } finally {
            if (optifine != null) OptiFineMaterial.popClaim(optifine);
        }
    }

    /**
     * Sends glow quads through the same cull check and the same ambient-occlusion and shade flags
     * as the base quads.
     */
    private static void emitGlow(QuadEmitter context, java.util.List<BakedQuad> quads, Direction cull,
                                 Predicate<Direction> cullTest, TriState smooth, ShadeMode shade) {
        emit(context, quads, cull, cullTest, smooth, shade);
    }

    private static void emit(QuadEmitter context, java.util.List<BakedQuad> quads, Direction cull,
                             Predicate<Direction> cullTest, TriState smooth, ShadeMode shade) {
        // A side the renderer culls emits nothing.
        if (cull != null && cullTest.test(cull)) return;
        for (BakedQuad quad : quads) {
            // Every setting is applied again for each quad because emit() commits the current quad
            // and resets the emitter for the next one.
            context.cullFace(cull);
            context.fromBakedQuad(quad);
            context.ambientOcclusion(smooth);
            context.shadeMode(shade);
            context.emit();
        }
    }

    @Override
    public Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
        return null;
    }

    // Particles use the ghost dust sprite in place of the fallback's; null stays null.
    @Override
    public Material.Baked particleMaterial() {
        return dust(super.particleMaterial());
    }

    @Override
    public Material.Baked particleMaterial(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        return dust(super.particleMaterial(level, pos, state));
    }

    /**
     * Keeps the fallback's forceTranslucent flag; when GhostDust.sprite hands back the same
     * sprite, the original object is returned instead of a copy.
     */
    private static Material.Baked dust(Material.Baked unheld) {
        if (unheld == null) return null;
        TextureAtlasSprite sprite = GhostDust.sprite(unheld.sprite());
        return sprite == unheld.sprite() ? unheld
                : new Material.Baked(sprite, unheld.forceTranslucent());
    }
}
