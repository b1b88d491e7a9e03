package com.pelnolor.compat;

import com.pelnolor.block.BlockGhost;
import com.pelnolor.client.ClientErosionCache;
import com.pelnolor.client.InspectionCache;

import java.util.List;

import net.minecraft.locale.Language;

/**
 * The ground lines of a Jade-style tooltip on this client, from the wear the client holds and the
 * server's last inspection reply, already translated.
 */
public final class WailaCompat {

    private WailaCompat() {}

    /**
     * Adds the square's lines. The provider on every block stays silent on a ghost, where the
     * ghost's own provider speaks, so a ghost gets its lines once.
     */
    public static void ground(List<String> out, boolean everyBlock, boolean isGhost, int x, int y, int z) {
        if (everyBlock && isGhost) {
            return;
        }
        out.addAll(linesAt(x, y, z));
    }

    /** The square's lines: the ghost's when the client draws one there, the record's always. */
    static List<String> linesAt(int x, int y, int z) {
        short state = ClientErosionCache.get().stateAt(x, y, z);
        return TooltipLines.block(BlockGhost.shows(state), state, ClientErosionCache.get().lightAt(x, y, z),
                TooltipLines.Reply.of(InspectionCache.readout(x, y, z)), Language.getInstance()::getOrDefault);
    }
}
