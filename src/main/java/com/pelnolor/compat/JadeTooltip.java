/*
 * Adds Jade tooltip lines for ground wear and for the Golem of Ways. On the client, registerClient
 * notes a reader with InspectionCache and registers two Ground providers, one on ghost blocks and
 * one on every block, plus a Golem provider and a config toggle. On the common side, register
 * passes the ghost blocks' registry keys to Jade's block pick operation. Both providers check the
 * shared toggle, let WailaCompat or WailaGolem fill a list of strings, and add each string as one
 * literal tooltip line.
 */
package com.pelnolor.compat;

import com.pelnolor.block.BlockGhost;
import com.pelnolor.block.ModBlocks;
import com.pelnolor.client.InspectionCache;
import com.pelnolor.entity.EntityGolemOfWays;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade tooltips for the wear of the ground and for the Golem of Ways.
 *
 * <p>The lines themselves come from {@link WailaCompat} and {@link WailaGolem}.
 */
@WailaPlugin
public final class JadeTooltip implements IWailaPlugin {

    /** The toggle in Jade's config screen. */
    private static final Identifier TOGGLE = Identifier.fromNamespaceAndPath("pelnolor", "wear");

    /**
     * The two Ground providers differ only in their everyBlock flag, which also gives each its own
     * uid.
     */
    public void registerClient(IWailaClientRegistration registrar) {
        InspectionCache.noteReader();
        registrar.registerBlockComponent(new Ground(false), BlockGhost.class);
        // And on every other block.
        registrar.registerBlockComponent(new Ground(true), Block.class);
        registrar.registerEntityComponent(new Golem(), EntityGolemOfWays.class);
        // The toggle starts on; both appendTooltip methods return at once when it is off, so
        // switching it off hides ground and golem lines together.
        registrar.addConfig(TOGGLE, true);
    }

    public void register(IWailaCommonRegistration registrar) {
        // Ghost blocks, by the registered blocks where there are some.
        Block[] made = ModBlocks.ghosts();
        // An empty array means ModBlocks has not made its ghosts yet, so the keys are built by
        // name instead; null entries in a filled array are skipped one by one.
        if (made.length > 0) {
            for (Block ghost : made) {
                if (ghost != null) {
                    BuiltInRegistries.BLOCK.getResourceKey(ghost).ifPresent(key -> registrar.blockOperations().pick(key));
                }
            }
        } else {
            // This plugin can load before the blocks exist.
            for (String name : new String[] {"ghost", "ghost_stair"}) {
                // Keys built from the names alone work whether or not the blocks are registered
                // yet.
                registrar.blockOperations().pick(ResourceKey.create(Registries.BLOCK,
                        Identifier.fromNamespaceAndPath("pelnolor", name)));
            }
        }
    }

    /** The wear of the ground, on ghost blocks or on every block. */
    private static final class Ground implements IBlockComponentProvider {

        private final boolean everyBlock;

        Ground(boolean everyBlock) {
            this.everyBlock = everyBlock;
        }

        public Identifier getUid() {
            // Each flag gets its own uid, so the ghost-block and every-block providers stay apart
            // in Jade.
            return Identifier.fromNamespaceAndPath("pelnolor", everyBlock ? "wear_every_block" : "wear_ground");
        }

        public boolean isRequired() {
            return true;
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            if (!config.get(TOGGLE)) {
                return;
            }
            BlockPos at = accessor.getPosition();
            List<String> said = new ArrayList<>();
            // WailaCompat is told both the flag and whether this block is a BlockGhost, and picks
            // the lines from them; when it adds none, the tooltip is left unchanged.
            WailaCompat.ground(said, everyBlock, accessor.getBlock() instanceof BlockGhost, at.getX(), at.getY(), at.getZ());
            for (String line : said) {
                tooltip.add(Component.literal(line));
            }
        }
    }

    /** The Golem of Ways. */
    private static final class Golem implements IEntityComponentProvider {

        public Identifier getUid() {
            return Identifier.fromNamespaceAndPath("pelnolor", "golem");
        }

        public boolean isRequired() {
            return true;
        }

        @Override
        public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
            if (!config.get(TOGGLE)) {
                return;
            }
            Entity looked = accessor.getEntity();
            List<String> said = new ArrayList<>();
            // The entity is passed on as Jade gives it; an empty list adds no lines.
            WailaGolem.golem(said, looked);
            for (String line : said) {
                tooltip.add(Component.literal(line));
            }
        }
    }
}
