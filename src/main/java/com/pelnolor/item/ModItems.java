package com.pelnolor.item;

import java.util.function.BiConsumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The mod's items: the magic tamper, {@code pelnolor:tamper}, which mends and patches worn ground a
 * square at a time, and the chunk tamper, {@code pelnolor:chunk_tamper}, which mends the chunks
 * around. The loaders register them through {@link #register}; {@link TamperEvents} says what they do.
 */
public final class ModItems {

    private static volatile Item magicTamper;

    private ModItems() {
    }

    /**
     * Makes the tampers and hands each to the loader's registrar under its id, while the item
     * registry is open; a second call does nothing.
     */
    public static synchronized void register(BiConsumer<Identifier, Item> registrar) {
        if (magicTamper != null) {
            return;
        }
        Tamper square = new Tamper("tamper", false);
        Tamper chunks = new Tamper("chunk_tamper", true);
        registrar.accept(square.id, square);
        registrar.accept(chunks.id, chunks);
        magicTamper = square;
    }

    /** The magic tamper; null before registration. */
    public static Item magicTamper() {
        return magicTamper;
    }

    /** A tamper: one of a stack, swung at the ground. */
    static final class Tamper extends Item implements AirSwingTool {

        final Identifier id;
        /** Whether it mends whole chunks rather than one square. */
        final boolean chunks;

        Tamper(String name, boolean chunks) {
            this(Identifier.fromNamespaceAndPath("pelnolor", name), chunks);
        }

        private Tamper(Identifier id, boolean chunks) {
            super(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)).stacksTo(1));
            this.id = id;
            this.chunks = chunks;
        }

        @Override
        public void leftClick(Level level, int x, int y, int z, ServerPlayer player, ItemStack stack, boolean sneaking) {
            TamperEvents.get().swung(this, level, x, y, z, sneaking);
        }
    }
}
