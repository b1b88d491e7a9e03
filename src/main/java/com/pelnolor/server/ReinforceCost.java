package com.pelnolor.server;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;

/// The cost table of reinforcing ground, by entry key. A fluid pays by the bucket, so it has an entry,
/// `fluid:<name>`, when the game has a bucket of it; its name is its id, and a vanilla fluid's bare path too.
public final class ReinforceCost {
    private ReinforceCost() {
    }

    /// Whether the table has an entry under the key; letter case and surrounding spaces do not count.
    public static boolean entryExists(String key) {
        if (key == null) {
            return false;
        }
        String wanted = key.trim().toLowerCase(Locale.ROOT);
        // The fluids are walked each time, so fluids a mod adds later are known as well.
        for (Fluid fluid : BuiltInRegistries.FLUID) {
            Item bucket = fluid.getBucket();
            Identifier id = BuiltInRegistries.FLUID.getKey(fluid);
            if (bucket == null || bucket == Items.AIR || id == null) {
                continue;
            }
            if (wanted.equals("fluid:" + id) || "minecraft".equals(id.getNamespace())
                    && wanted.equals("fluid:" + id.getPath())) {
                return true;
            }
        }
        return false;
    }
}
