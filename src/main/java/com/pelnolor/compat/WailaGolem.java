package com.pelnolor.compat;

import com.pelnolor.entity.EntityGolemOfWays;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.world.entity.Entity;

/** The lines of a Jade-style tooltip for a Golem of Ways: the way it stands on, as this client knows it. */
public final class WailaGolem {

    private WailaGolem() {}

    /** Adds the golem's lines; any other entity gets none, as does a golem on ground without wear. */
    public static void golem(List<String> out, Entity entity) {
        if (!(entity instanceof EntityGolemOfWays)) {
            return;
        }
        BlockPos under = entity.blockPosition().below();
        List<String> lines = WailaCompat.linesAt(under.getX(), under.getY(), under.getZ());
        if (!lines.isEmpty()) {
            out.add(Language.getInstance().getOrDefault("pelnolor.probe.golem.under"));
            out.addAll(lines);
        }
    }
}
