// Stand-in for NeoForge's RegisterClientExtensionsEvent: only what this mod calls.
package net.neoforged.neoforge.client.extensions.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus for the blocks' client behaviour. */
public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    private static final Map<Block, IClientBlockExtensions> BLOCKS = new ConcurrentHashMap<>();

    public void registerBlock(IClientBlockExtensions extensions, Block... blocks) {
        for (Block block : blocks) {
            if (BLOCKS.putIfAbsent(block, extensions) != null) {
                throw new IllegalStateException("Client extensions already registered for " + block);
            }
        }
    }
}
