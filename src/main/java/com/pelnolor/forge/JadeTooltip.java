/*
 * Registers Jade tooltip providers that add ground lines on blocks, golem lines on
 * EntityGolemOfWays, and rewrite the name and mod tags shown on BlockGhost. Ground and Golem each
 * collect plain strings from WailaCompat or WailaGolem into a fresh list and append one text line
 * per string, in order, only while the TOGGLE option is on. Named runs rename on both head and
 * tail passes and does not consult TOGGLE. InspectionCache.noteReader is called before any
 * provider is registered.
 */
package com.pelnolor.forge;

import com.pelnolor.block.BlockGhost;
import com.pelnolor.client.InspectionCache;
import com.pelnolor.compat.CoveredNames;
import com.pelnolor.compat.WailaCompat;
import com.pelnolor.compat.WailaGolem;
import com.pelnolor.entity.EntityGolemOfWays;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mcp.mobius.waila.api.IComponentProvider;
import mcp.mobius.waila.api.IDataAccessor;
import mcp.mobius.waila.api.IEntityAccessor;
import mcp.mobius.waila.api.IEntityComponentProvider;
import mcp.mobius.waila.api.IPluginConfig;
import mcp.mobius.waila.api.IRegistrar;
import mcp.mobius.waila.api.ITaggableList;
import mcp.mobius.waila.api.IWailaPlugin;
import mcp.mobius.waila.api.TooltipPosition;
import mcp.mobius.waila.api.WailaPlugin;

import net.minecraft.item.BlockItem;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.fml.ModList;

/// Jade plugin: ground and golem lines, and the covered block's name and mod shown on covers.
@WailaPlugin
public final class JadeTooltip implements IWailaPlugin
{
  /**
   * Option key added with a default of true in register; when it is off, Ground and Golem add
   * nothing.
   */
  private static final ResourceLocation TOGGLE = new ResourceLocation("pelnolor", "wear");

  @Override
  public void register(IRegistrar registrar)
  {
    InspectionCache.noteReader();
    registrar.registerComponentProvider(new Ground(false), TooltipPosition.BODY, BlockGhost.class);
    // Registered on the base block class, so it covers every block; the separate instanceof
    // BlockGhost flag passed to WailaCompat.ground, together with everyBlock, lets it tell which
    // case it is in.
    registrar.registerComponentProvider(new Ground(true), TooltipPosition.BODY, net.minecraft.block.Block.class);
    registrar.registerComponentProvider(new Golem(), TooltipPosition.BODY, EntityGolemOfWays.class);
    registrar.registerComponentProvider(new Named(), TooltipPosition.HEAD, BlockGhost.class);
    // Same provider on the tail pass too; since rename only replaces tags whose text changes,
    // running it twice leaves already renamed tags as they are unless CoveredNames.renamed changes
    // them again.
    registrar.registerComponentProvider(new Named(), TooltipPosition.TAIL, BlockGhost.class);
    registrar.addConfig(TOGGLE, true);
  }

  private static final class Named implements IComponentProvider
  {
    @Override
    public void appendHead(List<ITextComponent> tooltip, IDataAccessor accessor, IPluginConfig config)
    {
      rename(tooltip, accessor);
    }

    @Override
    public void appendTail(List<ITextComponent> tooltip, IDataAccessor accessor, IPluginConfig config)
    {
      rename(tooltip, accessor);
    }
  }

  /// The object name and mod name tags name the standing-in block; both become the covered thing's, but only when the shown stack isn't a ghost itself.
  static void rename(List<ITextComponent> tooltip, IDataAccessor accessor)
  {
    // Only a taggable list exposes the named tags; any other list is left untouched.
    if (!(tooltip instanceof ITaggableList)) return;
    net.minecraft.item.ItemStack covered = accessor.getStack();
    if (covered == null || covered.func_190926_b()
        || (covered.func_77973_b() instanceof BlockItem && ((BlockItem) covered.func_77973_b()).func_179223_d() instanceof BlockGhost)) return;
    final ITaggableList<Object, ITextComponent> tags = (ITaggableList<Object, ITextComponent>) tooltip;
    final String standIn = accessor.getBlock().func_235333_g_().getString();
    // Walks a copy of the entries because setTag writes into the same tag map during the loop.
    for (Map.Entry<Object, ITextComponent> each : new ArrayList<>(tags.getTags().entrySet()))
    {
      // Tags keyed by something other than a ResourceLocation, or with no value, are skipped.
      if (!(each.getKey() instanceof ResourceLocation) || each.getValue() == null) continue;
      String tag = ((ResourceLocation) each.getKey()).func_110623_a();
      String was = each.getValue().getString();
      String now = was;
      if ("object_name".equals(tag)) now = CoveredNames.renamed(was, standIn, covered.func_200301_q().getString());
      else if ("mod_name".equals(tag)) now = CoveredNames.renamed(was, "TRMT: Reimagined", modOf(covered));
      // A tag is replaced only when its text changed, so untouched tags keep their original
      // component.
      if (!now.equals(was)) tags.setTag(each.getKey(), new StringTextComponent(now));
    }
  }

  /**
   * Returns null when the item has no registry name; otherwise the display name of the mod whose
   * id is the name's namespace, or the namespace itself when no such mod is loaded, e.g. namespace
   * "foo" with no mod "foo" gives "foo".
   */
  static String modOf(net.minecraft.item.ItemStack stack)
  {
    ResourceLocation id = stack.func_77973_b().getRegistryName();
    if (id == null) return null;
    return ModList.get().getModContainerById(id.func_110624_b()).map(container -> container.getModInfo().getDisplayName())
        .orElse(id.func_110624_b());
  }

  private static final class Ground implements IComponentProvider
  {
    /// True for the provider registered on every block, false for the one on ghosts.
    private final boolean everyBlock;

    Ground(boolean everyBlock)
    {
      this.everyBlock = everyBlock;
    }

    @Override
    public void appendBody(List<ITextComponent> tooltip, IDataAccessor accessor, IPluginConfig config)
    {
      if (!config.get(TOGGLE)) return;
      BlockPos at = accessor.getPosition();
      List<String> said = new java.util.ArrayList<>();
      // WailaCompat.ground fills said from the position's three coordinates; each string becomes
      // one body line.
      WailaCompat.ground(said, everyBlock, accessor.getBlock() instanceof BlockGhost, at.func_177958_n(), at.func_177956_o(), at.func_177952_p());
      for (String line : said) tooltip.add(new StringTextComponent(line));
    }
  }

  private static final class Golem implements IEntityComponentProvider
  {
    @Override
    public void appendBody(List<ITextComponent> tooltip, IEntityAccessor accessor, IPluginConfig config)
    {
      if (!config.get(TOGGLE)) return;
      net.minecraft.entity.Entity looked = accessor.getEntity();
      List<String> said = new java.util.ArrayList<>();
      // WailaGolem.golem decides which lines, if any, the looked-at entity gets.
      WailaGolem.golem(said, looked);
      for (String line : said) tooltip.add(new StringTextComponent(line));
    }
  }
}
