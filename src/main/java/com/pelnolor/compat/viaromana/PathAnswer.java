package com.pelnolor.compat.viaromana;

import com.pelnolor.Client;
import com.pelnolor.Trmt;
import com.pelnolor.block.ModBlocks;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.erosion.ErosionChain;
import com.pelnolor.erosion.ErosionEntry;
import com.pelnolor.erosion.ErosionStore;
import com.pelnolor.surface.SurfaceFamily;
import com.pelnolor.surface.SurfaceRegistry;

import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

/**
 * The question Via Romana asks: is this square a road? A worn square counts
 * once it has worn to the road gradation or past it.
 */
public final class PathAnswer {

    /** Whether the log has been told once this session why one answered yes. */
    private static volatile boolean said;

    private PathAnswer() {
    }

    /**
     * The road gradation the running server sent, or {@code -1} when none has.
     */
    public static volatile int serverRoadGradation = -1;

    /**
     * The road gradation in force: the server's where it sent one, else the
     * client's own {@code integration.viaRomanaRoadGradation}.
     *
     * @return the gradation read
     */
    static int roadGradation() {
        // Read once, so the test and the return see the same value even if the server changes it
        // between them.
        int server = serverRoadGradation;
        return server >= 0 ? server : TrmtConfig.viaRomanaRoadGradation;
    }

    /**
     * Whether this square carries a road.
     *
     * @param level where to ask
     * @param pos   the square
     * @return {@code true} when the ground has worn through enough layers
     *         to count, or Via Romana's own path block sits there
     */
    public static boolean isRoad(class_1936 level, class_2338 pos) {
        // Without Via Romana no square is road.
        if (level == null || pos == null || !ViaRomana.present()) {
            return false;
        }
        int x = pos.method_10263();
        int y = pos.method_10264();
        int z = pos.method_10260();
        class_2680 here = level.method_8320(pos);
        class_2680 covered = null;
        short record;
        if (level.method_8608()) {
            // On the client a ghost is read through what it covers and its recorded stage.
            if (ModBlocks.isGhost(here.method_26204())) {
                int origin = Client.ghostOriginAt(x, y, z);
                // A negative origin means nothing was recorded. covered stays null, and the
                // ghost's own state is classified below.
                covered = origin < 0 ? null : class_2248.method_9531(origin);
            }
            // The record is read for every square on the client, not only for ghosts.
            record = Client.ghostRecordAt(level, x, y, z);
        } else {
            // The erosion store is looked up by class_1937. Any other level answers no.
            if (!(level instanceof class_1937)) {
                return false;
            }
            ErosionEntry entry = ErosionStore.get().getEntry((class_1937) level, x, y, z);
            // A missing or invisible entry reads as 0, which RoadRules.counts always rejects.
            record = entry != null && entry.isVisible() ? entry.packState() : (short) 0;
        }
        // A ghost covering Via Romana's own path block is road as it stands.
        if (covered != null && ViaRomana.isPathBlock(covered)) {
            return true;
        }
        SurfaceFamily base = SurfaceRegistry.familyOf(covered != null ? covered : here);
        // Unstaged ground never wears, so it can never reach a road gradation.
        if (base == null || !base.staged) {
            return false;
        }
        boolean road = RoadRules.counts(ErosionChain.forBase(base),
                ErosionChain.cappedLength(base), roadGradation(), record);
        // said only limits the log message. It never changes the answer.
        if (road && !said) {
            said = true;
            Trmt.LOG.info("Via Romana asked whether the worn {} at {} is road, and it is: worn"
                    + " to gradation {} or past it (integration.viaRomanaRoadGradation {}, the"
                    + " server's where it sent one). Said once a session.",
                    base.key(), pos, RoadRules.roadGradation(ErosionChain.forBase(base),
                    ErosionChain.cappedLength(base), roadGradation()), roadGradation());
        }
        return road;
    }
}
