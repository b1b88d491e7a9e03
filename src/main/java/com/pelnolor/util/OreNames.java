package com.pelnolor.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Ore names, as the lists write them after {@code ore:}, answered by item tags: the name
 * {@code x} is the tag {@code <namespace>:x}, made by the loader's own tag maker.
 */
public final class OreNames {

    private static volatile Function<Identifier, TagKey<Item>> tags;
    private static volatile String namespace;

    private OreNames() {
        // static only
    }

    /** Takes the loader's way of making an item tag from its name. */
    public static void use(Function<Identifier, TagKey<Item>> tagMaker) {
        tags = tagMaker;
    }

    /** Takes the namespace the ore names' tags live in, such as {@code c}. */
    public static void namespace(String tagNamespace) {
        namespace = tagNamespace;
    }

    /**
     * The items in the ore name's tag, in tag order; none for a name that is no tag name, for a
     * tag the game does not know, and before the loader has said how tags are made.
     */
    public static List<Item> itemsFor(String oreName) {
        Function<Identifier, TagKey<Item>> maker = tags;
        String space = namespace;
        Identifier name = maker == null || space == null || oreName == null
                ? null : Identifier.tryParse(space + ":" + oreName);
        if (name == null) {
            return Collections.emptyList();
        }
        List<Item> out = new ArrayList<>();
        for (Holder<Item> member : BuiltInRegistries.ITEM.getTagOrEmpty(maker.apply(name))) {
            out.add(member.value());
        }
        return out;
    }
}
