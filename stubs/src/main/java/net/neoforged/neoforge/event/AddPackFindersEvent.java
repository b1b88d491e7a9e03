// Stand-in for NeoForge's AddPackFindersEvent: only what this mod calls.
package net.neoforged.neoforge.event;

import java.util.function.Consumer;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus for the pack sources of one pack type, beside the game's own. */
public class AddPackFindersEvent extends Event implements IModBusEvent {
    private final PackType type;
    private final Consumer<RepositorySource> sources;

    public AddPackFindersEvent(PackType type, Consumer<RepositorySource> sources) {
        this.type = type;
        this.sources = sources;
    }

    public PackType getPackType() {
        return type;
    }

    public void addRepositorySource(RepositorySource source) {
        sources.accept(source);
    }
}
