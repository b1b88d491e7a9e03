package com.pelnolor.client.render;

import com.pelnolor.entity.EntityGolemOfWays;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/**
    Draws the Golem of Ways with its model and texture.
 */
public final class RenderGolemOfWays extends MobRenderer<EntityGolemOfWays, LivingEntityRenderState, ModelGolemOfWays> {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("pelnolor", "textures/entity/golem_of_ways.png");

    public RenderGolemOfWays(EntityRendererProvider.Context context) {
        // The shadow as wide as the golem, half its 1.4 block width.
        super(context, new ModelGolemOfWays(context.bakeLayer(ModelGolemOfWays.LAYER)), 0.7F);
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return TEXTURE;
    }
}
