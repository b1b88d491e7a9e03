// Stand-in for the game's ServerExplosion: a blast on the server that breaks the blocks it is strong enough for.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ServerExplosion implements Explosion {
    /** The strength a blast loses for each block it travels. */
    private static final double FALL_PER_BLOCK = 0.75;

    private final ServerLevel level;
    private final Vec3 center;
    private final float radius;

    public ServerExplosion(ServerLevel level, Vec3 center, float radius) {
        this.level = level;
        this.center = center;
        this.radius = radius;
    }

    public ServerLevel level() {
        return level;
    }

    public Vec3 center() {
        return center;
    }

    @Override
    public float radius() {
        return radius;
    }

    /** Whether the blast breaks blocks; this one does, as TNT's does. */
    public boolean interactsWithBlocks() {
        return true;
    }

    /** The blocks the blast still has the strength to break where it reaches them. */
    private List<BlockPos> calculateExplodedPositions() {
        List<BlockPos> found = new ArrayList<>();
        int reach = (int) Math.ceil(radius);
        BlockPos middle = new BlockPos((int) Math.floor(center.x), (int) Math.floor(center.y), (int) Math.floor(center.z));
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dy = -reach; dy <= reach; dy++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    BlockPos at = middle.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(at);
                    double far = center.distanceTo(new Vec3(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5));
                    if (!state.isAir() && radius - FALL_PER_BLOCK * far > state.getBlock().getExplosionResistance() + 0.3F) {
                        found.add(at);
                    }
                }
            }
        }
        return found;
    }

    /** The broken blocks turn to air. */
    private void interactWithBlocks(List<BlockPos> toBlow) {
        for (BlockPos at : toBlow) {
            level.setBlock(at, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /** Goes off; answers how many blocks it broke. */
    public int explode() {
        List<BlockPos> toBlow = calculateExplodedPositions();
        ServerLevel.events.detonated(level, this, toBlow);
        if (interactsWithBlocks()) {
            interactWithBlocks(toBlow);
        }
        return toBlow.size();
    }
}
