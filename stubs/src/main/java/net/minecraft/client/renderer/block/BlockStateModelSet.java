// Stand-in for the game's BlockStateModelSet: only what this mod calls.
package net.minecraft.client.renderer.block;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/**
 * The baked model of each block state. The stand-in bakes every state as a full cube wearing the
 * block's own texture ({@code <ns>:block/<path>}) on every side, then lets the registered model
 * plugins replace it, as model loading does.
 */
public class BlockStateModelSet {
    private final Map<BlockState, BlockStateModel> baked = new ConcurrentHashMap<>();

    public BlockStateModel get(BlockState state) {
        // Bakes a state the first time it is asked for and keeps the model until clear; the game
        // instead bakes the models of all states up front during a resource reload.
        return baked.computeIfAbsent(state, BlockStateModelSet::bake);
    }

    public Material.Baked getParticleMaterial(BlockState state) {
        return get(state).particleMaterial();
    }

    /** Forgets every baked model, as a resource reload does. */
    public void clear() {
        baked.clear();
    }

    private static BlockStateModel bake(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        TextureAtlasSprite sprite = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS)
                .getSprite(Identifier.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()));
        BlockStateModel model = new Cube(sprite);
        // Every plugin's initialize runs again for each state baked here, and each modifier it
        // registers is applied straight away to the model so far; Fabric runs initialize once per
        // model reload.
        for (ModelLoadingPlugin plugin : ModelLoadingPlugin.PLUGINS) {
            BlockStateModel[] held = {model};
            plugin.initialize(modifier -> held[0] = modifier.modifyModelAfterBake(held[0], state));
            model = held[0];
        }
        return model;
    }

    /** A full cube, one sprite on every side, each face culled with its side. */
    private static final class Cube implements BlockStateModel, BlockStateModelPart {
        private final Material.Baked particle;
        private final Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);

        Cube(TextureAtlasSprite sprite) {
            this.particle = new Material.Baked(sprite, false);
            for (Direction side : Direction.values()) {
                faces.put(side, Collections.singletonList(face(side, sprite)));
            }
        }

        private static BakedQuad face(Direction side, TextureAtlasSprite sprite) {
            float[][] c = switch (side) {
                case DOWN -> new float[][]{{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}};
                case UP -> new float[][]{{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}};
                case NORTH -> new float[][]{{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}};
                case SOUTH -> new float[][]{{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}};
                case WEST -> new float[][]{{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}};
                case EAST -> new float[][]{{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}};
            };
            long one = Float.floatToRawIntBits(1F) & 0xFFFFFFFFL;
            long[] uv = {0L, one, one << 32 | one, one << 32};
            return new BakedQuad(new Vector3f(c[0][0], c[0][1], c[0][2]), new Vector3f(c[1][0], c[1][1], c[1][2]),
                    new Vector3f(c[2][0], c[2][1], c[2][2]), new Vector3f(c[3][0], c[3][1], c[3][2]),
                    uv[0], uv[1], uv[2], uv[3], side, new BakedQuad.MaterialInfo(sprite, -1, true));
        }

        @Override
        public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random,
                List<BlockStateModelPart> parts) {
            parts.add(this);
        }

        @Override
        public List<BakedQuad> getQuads(Direction side) {
            return side == null ? Collections.emptyList() : faces.get(side);
        }

        @Override
        public boolean useAmbientOcclusion() {
            return true;
        }

        @Override
        public Material.Baked particleMaterial() {
            return particle;
        }

        @Override
        public int materialFlags() {
            return 0;
        }
    }
}
