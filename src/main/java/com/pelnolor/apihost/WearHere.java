package com.pelnolor.apihost;

import com.pelnolor.api.WearContext;

import net.minecraft.world.level.Level;

/**
 * The host's {@link WearContext}: one imminent wear step as a plain held record.
 *
 * @param block the block at the position as {@code ns:id[prop=v,...]}
 */
public record WearHere(Level level, int x, int y, int z, String block, Object entity, WearContext.Cause cause)
        implements WearContext {
}
