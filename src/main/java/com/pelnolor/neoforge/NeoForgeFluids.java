package com.pelnolor.neoforge;

import com.pelnolor.server.ReinforceCost;

import net.minecraft.world.item.BucketItem;

/**
 * Hands common code NeoForge's answer to which fluid a bucket holds.
 */
final class NeoForgeFluids {

  private NeoForgeFluids() {}

  /** Installs the bucket lookup. */
  static void use() {
    ReinforceCost.useBuckets(item -> item instanceof BucketItem bucket ? bucket.getFluid() : null);
  }
}
