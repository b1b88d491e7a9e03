/*
 * Defines the golem's part layout and poses it each frame. createBodyLayer builds the named parts,
 * and the constructor looks up five of them by the same names on the baked root. setupAnim then
 * rotates the head to the render state's look angles and swings the arms and legs from its walk
 * values. The body part is never looked up, so it never moves.
 */
package com.pelnolor.client.render;

import com.pelnolor.entity.ModEntities;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
    The Golem of Ways' model: a tall stone body on two legs, long arms, a
    head that follows the golem's look; arms and legs swing as it walks.
 */
public final class ModelGolemOfWays extends EntityModel<LivingEntityRenderState> {

    /**
     * The renderer bakes the root this model receives from this layer.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ModEntities.GOLEM_OF_WAYS, "main");

    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public ModelGolemOfWays(ModelPart root) {
        super(root);
        // Each name must match one given in createBodyLayer, or the lookup fails.
        head = root.getChild("head");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    /** The parts, sized to the golem's 1.4 by 2.7 blocks, on a 128 by 128 texture. */
    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();
        // The head's pivot is at y -7, so its box spans y -19 to -9 and turns about its base.
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4, -12, -5.5F, 8, 10, 8),
                PartPose.offset(0, -7, -2));
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 40).addBox(-9, -2, -6, 18, 12, 11)
                .texOffs(0, 70).addBox(-4.5F, 10, -3, 9, 5, 6), PartPose.offset(0, -7, 0));
        // The arms share the body's pivot, so they swing from the shoulders. Their boxes sit at x
        // -13 to -9 and 9 to 13, just outside the body's ±9.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(60, 21).addBox(-13, -2.5F, -3, 4, 30, 6),
                PartPose.offset(0, -7, 0));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(60, 58).addBox(9, -2.5F, -3, 4, 30, 6),
                PartPose.offset(0, -7, 0));
        // The legs pivot at y 11 and reach down to 24. The offsets -4 and 5 with the box at -3.5
        // to 2.5 place them at x -7.5 to -1.5 and 1.5 to 7.5, mirrored about the middle.
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(37, 0).addBox(-3.5F, -3, -3, 6, 16, 5),
                PartPose.offset(-4, 11, 0));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(60, 0).addBox(-3.5F, -3, -3, 6, 16, 5),
                PartPose.offset(5, 11, 0));
        // Every texOffs above is a pixel spot on this 128 by 128 sheet.
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(LivingEntityRenderState state) {
        // The state's angles are degrees, and parts turn in radians: 90 becomes about 1.571.
        head.yRot = state.yRot * ((float) Math.PI / 180F);
        head.xRot = state.xRot * ((float) Math.PI / 180F);
        // Each leg swings against the other, and each arm against its own side's leg.
        final float swing = 1.5F * (float) Math.sin(state.walkAnimationPos * 0.6662F) * state.walkAnimationSpeed;
        // At full walk speed 1 and a sine of 1, the swing is 1.5 radians, about 86 degrees. A
        // standing golem's speed of 0 zeroes it.
        rightLeg.xRot = -swing;
        leftLeg.xRot = swing;
        rightArm.xRot = swing;
        leftArm.xRot = -swing;
    }
}
