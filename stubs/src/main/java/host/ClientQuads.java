// Host helper (no game type): the client's `quads X Y Z` verb. Asks the model of the block at a square for
// its quads as the chunk renderer does — side by side, a side culled where a solid block hides it — and prints
// each quad's side, sprite and height.
package host;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.ShadeMode;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public final class ClientQuads {
    private ClientQuads() {
    }

    /** {@code quads X Y Z}: the quads the client draws the square with. */
    public static void print(String[] words, PrintStream out) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            out.println("[client] not in a world");
            return;
        }
        BlockPos pos = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
        BlockState state = level.getBlockState(pos);
        List<Object[]> emitted = new ArrayList<>();
        Direction[] cull = new Direction[1];
        BakedQuad[] quad = new BakedQuad[1];
        QuadEmitter emitter = new QuadEmitter() {
            @Override
            public QuadEmitter cullFace(Direction side) {
                cull[0] = side;
                return this;
            }

            @Override
            public QuadEmitter fromBakedQuad(BakedQuad baked) {
                quad[0] = baked;
                return this;
            }

            @Override
            public QuadEmitter ambientOcclusion(TriState smooth) {
                return this;
            }

            @Override
            public QuadEmitter shadeMode(ShadeMode mode) {
                return this;
            }

            @Override
            public QuadEmitter emit() {
                emitted.add(new Object[] {cull[0], quad[0]});
                cull[0] = null;
                quad[0] = null;
                return this;
            }
        };
        mc.getModelManager().getBlockStateModelSet().get(state).emitQuads(emitter, level, pos, state,
                RandomSource.create(pos.asLong()), side -> level.getBlockState(pos.relative(side)).isSolidRender());
        out.println("[client] quads at " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " (" + state + "): "
                + emitted.size());
        for (Object[] each : emitted) {
            BakedQuad baked = (BakedQuad) each[1];
            out.println("[client]   " + baked.direction().getSerializedName()
                    + (each[0] == null ? " (unculled)" : "") + " sprite " + baked.materialInfo().sprite().contents().name()
                    + " y " + span(baked, 1) + " tint " + baked.materialInfo().tintIndex()
                    + " x " + span(baked, 0) + " z " + span(baked, 2));
        }
    }

    /** The span of a quad's corners along one axis (0 x, 1 y, 2 z): one value when they all lie at it. */
    private static String span(BakedQuad baked, int axis) {
        float low = Float.MAX_VALUE;
        float high = -Float.MAX_VALUE;
        for (int corner = 0; corner < 4; corner++) {
            low = Math.min(low, baked.position(corner).get(axis));
            high = Math.max(high, baked.position(corner).get(axis));
        }
        return low == high ? String.valueOf(low) : low + ".." + high;
    }
}
