package com.pelnolor.erosion;

import com.pelnolor.api.Wear;
import com.pelnolor.apiload.ApiHooks;
import com.pelnolor.network.TrmtNetwork;
import com.pelnolor.util.Heights;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;

/**
 * Carries erosion entries along with the blocks a piston moves, clears them
 * from the squares the move empties, and reports the changes to clients and
 * API listeners.
 */
public final class PistonWear {

    private PistonWear() {
    }

    /** The erosion store of one level, seen as squares addressed by position. */
    private static final class Store implements WearTravels.Squares<BlockPos> {

        private final Level level;

        Store(Level level) {
            this.level = level;
        }

        @Override
        public ErosionEntry get(BlockPos at) {
            return ErosionStore.get().getEntry(level, at.getX(), at.getY(), at.getZ());
        }

        @Override
        public void set(BlockPos at, ErosionEntry entry) {
            // Positions outside the heights the store holds are neither written nor cleared.
            if (!Heights.holds(level, at.getY())) {
                return; // outside the heights the store holds
            }
            int cx = at.getX() >> 4;
            int cz = at.getZ() >> 4;
            int levelIndex = ErosionStore.get().indexOf(level);
            int localKey = ErosionKey.packWorld(at.getX(), at.getY(), at.getZ());
            // Clearing only looks up existing chunk data, so removing an entry never creates an
            // empty chunk record.
            ChunkErosionData data = entry == null
                    ? ErosionStore.get().getChunk(levelIndex, cx, cz)
                    : ErosionStore.get().getOrCreateChunk(levelIndex, cx, cz);
            if (data == null) {
                return; // nothing stored there to remove
            }
            if (entry == null) {
                data.remove(localKey);
            } else {
                data.put(localKey, entry);
            }
            data.markDirty();
            ErosionStore.markModified(level, cx, cz);
        }
    }

    /**
     * Carries the wear of a resolved piston move with the blocks it moves.
     *
     * @param piston the piston block's position
     * @param facing the piston's facing
     * @param extending true for an extend, false for a retract
     */
    public static void moving(Level level, BlockPos piston, Direction facing, boolean extending) {
        if (level == null || level.isClientSide()) {
            return;
        }
        // The move is resolved again here to get the same block lists; a blocked move carries no
        // wear.
        PistonStructureResolver move = new PistonStructureResolver(level, piston, facing, extending);
        if (!move.resolve()) {
            return; // blocked moves move nothing
        }

        // 'from' and 'to' pair source and target by index.
        Direction way = extending ? facing : facing.getOpposite();
        List<BlockPos> from = move.getToPush();
        List<BlockPos> to = new ArrayList<>(from.size());
        for (BlockPos at : from) {
            to.add(at.relative(way));
        }
        // Copied, because the piston head's square may be added to it.
        List<BlockPos> emptied = new ArrayList<>(move.getToDestroy());
        if (extending) {
            // The piston head takes the square in front of the piston.
            emptied.add(piston.relative(facing));
        }
        carry(level, from, to, emptied);
    }

    /**
     * Moves and clears the entries, then sends wear and light deltas for every
     * changed square and, when API listeners are present, reports each change
     * with the wear read before the move.
     */
    private static void carry(Level level, List<BlockPos> from, List<BlockPos> to, List<BlockPos> emptied) {
        Store squares = new Store(level);
        boolean listening = ApiHooks.listening();

        // Read the wear of the moving blocks before anything moves.
        Map<BlockPos, Wear> left = new HashMap<>();
        // Keyed by target, so the wear read at a source is reported at the square it lands on.
        Map<BlockPos, Wear> landed = new HashMap<>();
        if (listening) {
            for (int i = 0; i < from.size(); i++) {
                BlockPos at = from.get(i);
                // Read before the carry, because the carry rewrites these squares.
                Wear wear = ApiHooks.wearOf(level, at.getX(), at.getY(), at.getZ(), squares.get(at));
                left.put(at, wear);
                landed.put(to.get(i), wear);
            }
        }

        List<WearTravels.Change<BlockPos>> changes = WearTravels.carry(squares, from, to, emptied);
        for (WearTravels.Change<BlockPos> change : changes) {
            BlockPos at = change.at;
            // Absent and invisible entries both pack to 0, so only visible differences reach
            // clients.
            short before = change.before == null || !change.before.isVisible() ? 0 : change.before.packState();
            short after = change.after == null || !change.after.isVisible() ? 0 : change.after.packState();
            if (before != after) {
                TrmtNetwork.sendDelta(level, at.getX(), at.getY(), at.getZ(), after);
            }
            // Light is compared on its own and is sent even when the entry is invisible.
            int litBefore = change.before == null ? 0 : change.before.getLight();
            int litAfter = change.after == null ? 0 : change.after.getLight();
            if (litBefore != litAfter) {
                TrmtNetwork.sendLightDelta(level, at.getX(), at.getY(), at.getZ(), litAfter);
            }
            if (!listening) {
                continue;
            }
            // containsKey is used because the stored wear may be null; squares that were not
            // sources take their old wear from the before-entry.
            Wear was = left.containsKey(at) ? left.get(at) : ApiHooks.wearOf(change.before, null);
            ApiHooks.changed(level, at.getX(), at.getY(), at.getZ(),
                    was, change.after == null ? null : landed.get(at));
        }
    }
}
