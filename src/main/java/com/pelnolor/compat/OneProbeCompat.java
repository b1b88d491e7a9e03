/*
 * Feeds The One Probe's overlay with this mod's wear and golem lines. request sends an inter-mod
 * message naming this class so the probe mod can create it and call apply, which registers that
 * one instance for both block and entity lookups. Block lines are built from the erosion entry at
 * the hit position plus an inspect readout, and golem lines come from TooltipLines.golem. Both
 * kinds are wrapped by marked before each becomes a text row. A player sees them only when
 * TrmtNetwork.probeLinesFor allows it.
 */
package com.pelnolor.compat;

import com.google.common.base.Function;
import com.pelnolor.block.BlockGhost;
import com.pelnolor.entity.EntityGolemOfWays;
import com.pelnolor.erosion.ErosionEntry;
import com.pelnolor.erosion.ErosionStore;
import com.pelnolor.network.PacketInspect;
import com.pelnolor.network.TrmtNetwork;

import java.util.List;

import mcjty.theoneprobe.api.IProbeHitData;
import mcjty.theoneprobe.api.IProbeHitEntityData;
import mcjty.theoneprobe.api.IProbeInfo;
import mcjty.theoneprobe.api.IProbeInfoEntityProvider;
import mcjty.theoneprobe.api.IProbeInfoProvider;
import mcjty.theoneprobe.api.ITheOneProbe;
import mcjty.theoneprobe.api.ProbeMode;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.event.FMLInterModComms;

public class OneProbeCompat implements Function<ITheOneProbe, Void>,
                                       IProbeInfoProvider, IProbeInfoEntityProvider {

    /** Wraps text in the {* *} markers. */
    static String marked(String text) { return "{*" + text + "*}"; }

    /** Ask THE ONE PROBE to hand us its API. */
    public static void request() {
        FMLInterModComms.sendFunctionMessage("theoneprobe", "getTheOneProbe",
                OneProbeCompat.class.getName());
    }

    @Override
    public Void apply(ITheOneProbe probe) {
        probe.registerProvider(this);
        probe.registerEntityProvider(this);
        return null;
    }

    public String getID() { return "pelnolor:wear"; }

    public void addProbeInfo(ProbeMode mode, IProbeInfo info, EntityPlayer player,
                             World world, IBlockState state, IProbeHitData data) {
        BlockPos pos = data.getPos();
        // A hit without a position, or a missing world, adds no lines.
        if (pos == null || world == null) return;

        if (!TrmtNetwork.probeLinesFor(player)) return;

        add(info, linesAt(world, pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(),
                TrmtNetwork.drawsWearFor(player)));
    }

    /**
     * The block half, with no THE ONE PROBE types in the signature.
     */
    static List<String> linesAt(World world, int x, int y, int z, boolean drawsWear) {
        ErosionEntry entry = ErosionStore.get().getEntry(world, x, y, z);

        // With no entry at this spot, the state and light fall back to 0, so lines are still built
        // from zero values.
        short meta = entry == null ? (short) 0 : entry.packState();
        // Ghost lines need both the player's wear drawing and a state that BlockGhost.shows
        // accepts.
        boolean ghost = drawsWear && BlockGhost.shows(meta);
        int light = entry == null ? 0 : entry.getLight();

        return TooltipLines.block(ghost, meta, light,
                TooltipLines.Reply.of(PacketInspect.readout(world, x, y, z)),
                OneProbeCompat::marked);
    }

    public void addProbeEntityInfo(ProbeMode mode, IProbeInfo info, EntityPlayer player,
                                   World world, Entity entity, IProbeHitEntityData data) {
        // Any other entity type gets no lines from this provider.
        if (!(entity instanceof EntityGolemOfWays)) return;
        if (!TrmtNetwork.probeLinesFor(player)) return;

        add(info, TooltipLines.golem((EntityGolemOfWays) entity, OneProbeCompat::marked));
    }

    private static void add(IProbeInfo info, List<String> lines) {
        // Order is kept, and each string becomes its own row.
        for (String line : lines) info.text(line);
    }
}
