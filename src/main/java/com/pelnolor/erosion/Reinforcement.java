package com.pelnolor.erosion;

import com.pelnolor.config.TrmtConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The reinforcement level a place carries in its entry and what it withstands.
 *
 * <ul>
 *   <li>a per-level allowance on explosion size, added to the block's own
 *       explosion resistance, and</li>
 *   <li>a wear multiplier that grows with the level.</li>
 * </ul>
 */
public final class Reinforcement {

    private Reinforcement() {
    }

    /**
     * The reinforcement level a place carries; zero on the client and
     * anywhere the store has no entry.
     */
    public static int levelAt(Level level, int x, int y, int z) {
        // On the client this is always zero, so survives is always false there.
        if (level == null || level.isClientSide()) {
            return 0;
        }
        ErosionEntry entry = ErosionStore.get().getEntry(level, x, y, z);
        return entry == null ? 0 : entry.getReinforce();
    }

    /**
     * Whether an explosion of the given size leaves a reinforced place intact.
     * Never when reinforcement is disabled or the place carries no level;
     * always at the maximum level.
     *
     * @param explosionPower the explosion's size
     */
    public static boolean survives(Level level, int x, int y, int z, float explosionPower) {
        if (!TrmtConfig.reinforceEnabled) {
            return false;
        }
        int reinforced = levelAt(level, x, y, z);
        if (reinforced <= 0) {
            return false;
        }
        // At or above the maximum level no explosion size is too large.
        if (reinforced >= TrmtConfig.reinforceMaxLevel) {
            return true;
        }
        float[] ceilings = TrmtConfig.reinforceCeiling;
        // Level 1 reads ceilings[0]; a level beyond the array gets no allowance.
        int slot = reinforced - 1;
        float allowance = slot >= 0 && slot < ceilings.length ? ceilings[slot] : 0f;
        // The allowance adds to the block's own explosion resistance.
        BlockState state = level.getBlockState(new BlockPos(x, y, z));
        float base = 0f;
        if (state != null) {
            try {
                // A block's explosion resistance is read here and added to the allowance.
                base = state.getBlock().getExplosionResistance();
            } catch (RuntimeException awkwardBlock) {
                // A block that fails to report its resistance counts for nothing.
                base = 0f;
            }
        }
        // An allowance of 3 on a block with resistance 6 survives sizes up to and including 9.
        return explosionPower <= allowance + base;
    }

    /**
     * The wear multiplier of a reinforcement level: one at level zero and with
     * reinforcement disabled, growing with the level, never below one.
     */
    public static float wearFactor(int reinforceLevel) {
        if (reinforceLevel <= 0 || !TrmtConfig.reinforceEnabled) {
            return 1f;
        }
        // With a per-level factor of 0.25, level 2 gives 1.5; a negative factor is clamped back up
        // to 1.
        double factor = 1.0 + reinforceLevel * TrmtConfig.reinforceWearFactor;
        return factor < 1.0 ? 1f : (float) factor;
    }
}
