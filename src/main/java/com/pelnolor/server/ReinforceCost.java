package com.pelnolor.server;

import java.util.Locale;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;

/// The cost table of reinforcing ground, by entry key. A fluid pays by the bucket, so it has an entry,
/// `fluid:<name>`, when the game has a bucket of it; its name is its id, and a vanilla fluid's bare path too.
///
/// Which fluid a bucket holds is the loader's to say: each hands its lookup in through [#useBuckets].
public final class ReinforceCost {
    /// The fluid an item carries as a bucket, or null; until a loader says, no item is a bucket.
    private static volatile Function<Item, Fluid> bucketContent = item -> null;

    private ReinforceCost() {
    }

    /// Takes the loader's lookup of the fluid a bucket item holds (null for any other item).
    public static void useBuckets(Function<Item, Fluid> contentOf) {
        bucketContent = contentOf == null ? item -> null : contentOf;
    }

    /// Whether the table has an entry under the key; letter case and surrounding spaces do not count.
    public static boolean entryExists(String key) {
        if (key == null) {
            return false;
        }
        String wanted = key.trim().toLowerCase(Locale.ROOT);
        Function<Item, Fluid> contentOf = bucketContent;
        // The items are walked each time, so buckets a mod adds later are known as well.
        for (Item item : BuiltInRegistries.ITEM) {
            Fluid fluid = contentOf.apply(item);
            Identifier id = fluid == null ? null : BuiltInRegistries.FLUID.getKey(fluid);
            if (id == null) {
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
