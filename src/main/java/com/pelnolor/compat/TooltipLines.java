package com.pelnolor.compat;

import com.pelnolor.entity.EntityGolemOfWays;
import com.pelnolor.erosion.ErosionEntry;
import com.pelnolor.erosion.ErosionState;
import com.pelnolor.erosion.ErosionStore;
import com.pelnolor.network.PacketInspect;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;

/**
 * The wear lines a probe mod shows for a square and for a Golem of Ways. Words are translation
 * keys passed through the caller's {@code mark}, so each mod has them translated its own way.
 */
public final class TooltipLines {

    private TooltipLines() {}

    /** What the server's readout of a square adds to its packed state. */
    public static final class Reply {
        /** How far the square is towards its next stage, 0 to 1. */
        final float progress;
        /** Not 0 when warded. */
        final int ward;

        private Reply(float progress, int ward) {
            this.progress = progress;
            this.ward = ward;
        }

        /** The reply for a readout; null when the square has no record. */
        public static Reply of(PacketInspect.Readout readout) {
            return readout == null ? null : new Reply(readout.progress, readout.ward);
        }
    }

    /**
     * The lines for a probed square. The lines naming what the ghost shows come only when
     * {@code ghostHere}; the record's own lines come whenever it has some.
     */
    public static List<String> block(boolean ghostHere, short state, int glow, Reply reply,
                                     Function<String, String> mark) {
        List<String> lines = new ArrayList<>();
        if (ghostHere) {
            String shows = mark.apply("pelnolor.probe.shows") + " "
                    + mark.apply("pelnolor.config.own.family." + ErosionState.familyOf(state).key());
            // A sunk square may show no stage of its own.
            if (ErosionState.layerOf(state) >= 0) {
                shows += ", " + mark.apply("pelnolor.probe.stage") + " " + (ErosionState.layerOf(state) + 1);
            }
            if (ErosionState.sinkOf(state) > 0) {
                shows += ", " + mark.apply("pelnolor.probe.sunk") + " " + ErosionState.sinkOf(state);
            }
            lines.add(shows);
        }
        if (reply != null) {
            lines.add(mark.apply("pelnolor.probe.wear") + " " + Math.round(reply.progress * 100) + "%");
        }
        if (ErosionState.frozenOf(state)) {
            lines.add(mark.apply("pelnolor.probe.frozen"));
        }
        if (ErosionState.reinforceOf(state) > 0) {
            lines.add(mark.apply("pelnolor.probe.reinforced") + " " + ErosionState.reinforceOf(state));
        }
        if (reply != null && reply.ward != 0) {
            lines.add(mark.apply("pelnolor.probe.warded"));
        }
        if (glow > 0) {
            lines.add(mark.apply("pelnolor.probe.glow") + " " + glow);
        }
        return lines;
    }

    /** The golem's lines: the wear of the way it stands on, as the server's store holds it. */
    public static List<String> golem(EntityGolemOfWays golem, Function<String, String> mark) {
        BlockPos under = golem.blockPosition().below();
        ErosionEntry entry = ErosionStore.get().getEntry(golem.level(), under.getX(), under.getY(), under.getZ());
        List<String> lines = new ArrayList<>();
        // Without a record under it, the golem's way has nothing to tell.
        if (entry == null) {
            return lines;
        }
        lines.add(mark.apply("pelnolor.probe.golem.under"));
        lines.addAll(block(false, entry.packState(), entry.getLight(),
                Reply.of(PacketInspect.readout(golem.level(), under.getX(), under.getY(), under.getZ())), mark));
        return lines;
    }
}
