package com.pelnolor.neoforge;

import com.pelnolor.block.BlockGhost;
import com.pelnolor.compat.TooltipLines;
import com.pelnolor.entity.EntityGolemOfWays;
import com.pelnolor.erosion.ErosionEntry;
import com.pelnolor.erosion.ErosionStore;
import com.pelnolor.network.PacketInspect;
import com.pelnolor.network.TrmtNetwork;

import java.util.List;
import java.util.function.Function;

import mcjty.theoneprobe.api.IProbeHitData;
import mcjty.theoneprobe.api.IProbeHitEntityData;
import mcjty.theoneprobe.api.IProbeInfo;
import mcjty.theoneprobe.api.IProbeInfoEntityProvider;
import mcjty.theoneprobe.api.IProbeInfoProvider;
import mcjty.theoneprobe.api.ITheOneProbe;
import mcjty.theoneprobe.api.ProbeMode;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.InterModComms;

/**
 * The One Probe read-out on NeoForge, for blocks and Golems of Ways. The lines
 * themselves come from {@link TooltipLines}; this class only registers the
 * providers and writes those lines into {@code IProbeInfo}.
 */
public final class OneProbeTooltip implements Function<ITheOneProbe, Void>, IProbeInfoProvider {

  /** Asks The One Probe, over IMC, to hand its API to a new instance of this class. */
  static void request() {
    // The One Probe calls the supplied object with its API, which lands in apply below; a
    // constructor reference gives it a fresh instance to call.
    InterModComms.sendTo("theoneprobe", "getTheOneProbe", OneProbeTooltip::new);
  }

  /** Wraps a translation key in The One Probe's inline-translation markers. */
  static String marked(String key) {
    // For example, the key "a.b" becomes "{*a.b*}", which The One Probe translates for the viewer
    // when it shows the line.
    return "{*" + key + "*}";
  }

  @Override
  public Void apply(ITheOneProbe probe) {
    // This instance serves blocks; entities get their own provider, because the entity interface
    // carries its own getID and probe method.
    probe.registerProvider(this);
    probe.registerEntityProvider(new Golem());
    // The Void return type of Function admits only null.
    return null;
  }

  /* -- block provider ---------------------------------------- */

  @Override
  public Identifier getID() {
    // The Golem provider below uses the same "pelnolor:wear" id, but it registers as an entity
    // provider rather than a block provider.
    return Identifier.fromNamespaceAndPath("pelnolor", "wear");
  }

  @Override
  public void addProbeInfo(ProbeMode mode, IProbeInfo probeInfo, Player player, Level world,
      BlockState blockState, IProbeHitData data) {
    BlockPos at = data.getPos();
    // data.getPos() is checked for null before it is used for coordinates.
    if (at == null || world == null || !TrmtNetwork.probeLinesFor(player)) {
      return; // no position, no world, or probe lines are off for this player
    }
    add(probeInfo, linesAt(
        world, at.getX(), at.getY(), at.getZ(), TrmtNetwork.drawsWearFor(player)));
  }

  /** The tooltip lines for the block at the given position. */
  static List<String> linesAt(
      Level world, int x, int y, int z, boolean drawsWear) {
    ErosionEntry entry = ErosionStore.get().getEntry(world, x, y, z);
    // a block without an erosion entry reads as state 0
    short state = entry == null ? 0 : entry.packState();
    // A ghost is reported only when this player draws wear and the packed state calls for one.
    // With no entry, the state is 0.
    boolean ghostHere = drawsWear && BlockGhost.shows(state);
    // Without an erosion entry, the block reads as glow 0.
    int glow = entry == null ? 0 : entry.getLight();
    return TooltipLines.block(ghostHere, state, glow,
        TooltipLines.Reply.of(PacketInspect.readout(world, x, y, z)), OneProbeTooltip::marked);
  }

  /* -- entity provider: the Golem of Ways -------------------- */

  /** Adds the golem lines to a Golem of Ways; other entities are left alone. */
  private static final class Golem implements IProbeInfoEntityProvider {
    @Override
    public String getID() {
      return "pelnolor:wear";
    }

    @Override
    public void addProbeEntityInfo(ProbeMode mode, IProbeInfo probeInfo, Player player,
        Level world, Entity entity, IProbeHitEntityData data) {
      // This check also guards the cast on the add call below.
      if (!(entity instanceof EntityGolemOfWays) || !TrmtNetwork.probeLinesFor(player)) {
        return; // not a golem of ours, or probe lines are off for this player
      }
      add(probeInfo, TooltipLines.golem((EntityGolemOfWays) entity, OneProbeTooltip::marked));
    }
  }

  /* -- writing lines into the probe -------------------------- */

  private static void add(IProbeInfo probeInfo, List<String> lines) {
    for (String line : lines) {
      // Each line goes in as literal text, so the {* *} markers reach The One Probe unresolved.
      probeInfo.text(Component.literal(line));
    }
  }
}
