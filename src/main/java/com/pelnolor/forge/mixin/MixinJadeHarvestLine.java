package com.pelnolor.forge.mixin;

import com.pelnolor.block.GhostInherit;

import mcp.mobius.waila.api.IDataAccessor;

import net.minecraft.block.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/// Jade's harvest tool line. Pseudo, so the mixin is skipped when Jade isn't present.
@Pseudo
@Mixin(targets = "snownee.jade.addon.vanilla.HarvestToolProvider", remap = false)
public abstract class MixinJadeHarvestLine
{
  /// Hands the harvest line the state GhostInherit picks for this position instead of the targeted block's own.
  @Redirect(method = "getText", at = @At(value = "INVOKE", target = "Lmcp/mobius/waila/api/IDataAccessor;getBlockState", remap = false),
      require = 0, remap = false)
  private BlockState trmt$theCoveredBlock(IDataAccessor accessor)
  {
    // With require = 0, loading continues if getText has no such call, and the line then uses the
    // targeted block's own state.
    return GhostInherit.harvestStateFor(accessor.getBlockState(), accessor.getPosition());
  }
}
