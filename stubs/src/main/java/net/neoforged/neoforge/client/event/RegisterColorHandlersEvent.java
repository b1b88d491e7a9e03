// Stand-in for NeoForge's RegisterColorHandlersEvent: only what this mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus for the colours blocks are tinted with. */
public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    /** The blocks' tint sources. */
    public static class BlockTintSources extends RegisterColorHandlersEvent {
        public void register(BlockTintSource source, Block... blocks) {
            Minecraft.getInstance().getBlockColors().register(source, blocks);
        }
    }
}
