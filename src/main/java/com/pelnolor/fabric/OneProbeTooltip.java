/*
 * Feeds wear lines into The One Probe's tooltips for probed blocks and for golem entities.
 * register installs this class as the block provider and the nested Golem as the entity provider.
 * Both check the player's probe setting through TrmtNetwork and build string lines through
 * TooltipLines, with marked as the key formatter. They then hand those lines to add, which writes
 * each one as a text row.
 */
package com.pelnolor.fabric;

import com.pelnolor.block.BlockGhost;
import com.pelnolor.compat.TooltipLines;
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
import mcjty.theoneprobe.api.TheOneProbePlugin;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The One Probe plugin: adds wear lines for blocks and for golems.
 */
public final class OneProbeTooltip implements TheOneProbePlugin, IProbeInfoProvider {

    /** Wraps a key in The One Probe's {@code {*...*}} markup. */
    static String marked(String key) { return "{*" + key + "*}"; }

    @Override
    public void register(ITheOneProbe probe) {
        probe.registerProvider(this);
        probe.registerEntityProvider(new Golem());
    }

    @Override
    public Identifier getID() {
        // Matches the string ID the Golem provider reports, so the block and entity providers
        // share one name.
        return Identifier.fromNamespaceAndPath("pelnolor", "wear");
    }

    /**
     * Nothing is added when the hit has no position, there is no world, or the player's probe
     * lines are off.
     */
    @Override
    public void addProbeInfo(ProbeMode mode, IProbeInfo probeInfo, Player player,
                             Level world, BlockState blockState, IProbeHitData data) {
        BlockPos at = data.getPos();
        if (at == null || world == null || !TrmtNetwork.probeLinesFor(player)) return;
        add(probeInfo, linesAt(world, at.getX(), at.getY(), at.getZ(),
                TrmtNetwork.drawsWearFor(player)));
    }

    /** The block's lines, read from the erosion store and the server's readout. */
    static List<String> linesAt(Level world, int x, int y, int z, boolean drawsWear) {
        // A position with no entry reads as packed state 0 and light 0, so lines are still built,
        // from the server readout alone.
        ErosionEntry entry = ErosionStore.get().getEntry(world, x, y, z);
        short state = entry == null ? 0 : entry.packState();
        // The ghost line counts only when the player draws wear and BlockGhost.shows accepts the
        // state; with drawsWear false it stays off whatever the store holds.
        boolean ghostHere = drawsWear && BlockGhost.shows(state);
        int glow = entry == null ? 0 : entry.getLight();
        return TooltipLines.block(ghostHere, state, glow,
                TooltipLines.Reply.of(PacketInspect.readout(world, x, y, z)), OneProbeTooltip::marked);
    }

    /** Adds the golem lines for a probed {@link EntityGolemOfWays}. */
    private static final class Golem implements IProbeInfoEntityProvider {

        @Override
        public String getID() {
            return "pelnolor:wear";
        }

        @Override
        public void addProbeEntityInfo(ProbeMode mode, IProbeInfo probeInfo, Player player,
                                       Level world, Entity entity, IProbeHitEntityData data) {
            // Any other entity, or a player whose probe lines are off, gets no lines.
            if (!(entity instanceof EntityGolemOfWays golem)
                    || !TrmtNetwork.probeLinesFor(player)) return;
            add(probeInfo, TooltipLines.golem(golem, OneProbeTooltip::marked));
        }
    }

    private static void add(IProbeInfo probeInfo, List<String> lines) {
        for (String line : lines) {
            // Lines go in list order, one text row each; the marked keys inside each string are
            // left in place for The One Probe's own markup handling.
            probeInfo.text(Component.literal(line));
        }
    }
}
