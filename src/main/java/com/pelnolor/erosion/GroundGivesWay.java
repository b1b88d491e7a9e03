package com.pelnolor.erosion;

import com.pelnolor.config.TrmtConfig;
import com.pelnolor.network.TrmtNetwork;
import com.pelnolor.util.Worlds;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Decides whether a fully worn place gives way, and takes the block when it
 * does: the block becomes air and its erosion entry is forgotten.
 */
public final class GroundGivesWay {

    /** A margin past the fall point: the wear must reach this multiple of the threshold. */
    private static final float PAST_THE_END = 2.0f;

    private GroundGivesWay() {
    }

    /**
     * Whether the ground at a place is due to give way: erosion and ground
     * wear are enabled, the place is in an allowed dimension and height range,
     * the entry is visible, unprotected and at the last stage of its chain,
     * worn well past its threshold, and no ground cover holds it.
     *
     * @param chain the wear entry's base family chain
     */
    public static boolean dueToGo(Level world, int x, int y, int z,
            ErosionChain.Chain chain, ErosionEntry entry) {
        // Guards come first so the rest never sees a null world, entry or chain, and wear only
        // gives way on the server.
        if (world == null || world.isClientSide() || entry == null || chain == null
                || chain.base == null) {
            return false;
        }
        if (!TrmtConfig.enabled || !TrmtConfig.groundWearsAway) {
            return false;
        }
        if (!Dimensions.allowed(world)) {
            return false;
        }
        if (y < TrmtConfig.minY || y > TrmtConfig.maxY) {
            return false;
        }
        if (entry.isFrozen() || entry.getReinforce() > 0 || entry.getWard() != 0) {
            return false;
        }
        if (entry.isLit()) {
            return false; // held by light
        }
        if (!entry.isVisible()) {
            return false;
        }
        // Only the last stage of a fully available chain may give way.
        int length = chain.length();
        // A chain whose capped length falls short of its full length is not fully available, so
        // none of its stages gives way.
        if (length <= 0 || chain.cappedLength() < length
                || chain.indexOf(entry.getFamily(), entry.getStage(), entry.getSink()) != length - 1) {
            return false;
        }
        // With an effective threshold of 50, the wear must reach 100 before the place is due.
        if (entry.getWear() < entry.effectiveThreshold() * PAST_THE_END) {
            return false;
        }
        return !GroundCover.holdsAt(world, x, y, z);
    }

    /**
     * Takes a worn-out block: plays its break effect, turns it to air, forgets
     * its entry, marks the chunk modified and sends a cleared delta.
     */
    public static void take(Level world, int x, int y, int z, BlockState obsolete,
            ChunkErosionData data, int localKey) {
        // Already something else: nothing left to take, and no effect to play.
        if (Worlds.stateAt(world, x, y, z) != obsolete) {
            return;
        }
        Worlds.playBreakEffect(world, x, y, z, obsolete);
        Worlds.setToAir(world, x, y, z);
        // The entry goes only after the block is air, so a taken place keeps no wear of its own.
        data.remove(localKey);
        data.markDirty();

        // The shift gives the chunk coordinate and rounds toward negative infinity: x = -1 lies in
        // chunk -1.
        ErosionStore.markModified(world, x >> 4, z >> 4);
        // A packed state of 0 tells clients the place shows no wear.
        TrmtNetwork.sendDelta(world, x, y, z, (short) 0);
    }
}
