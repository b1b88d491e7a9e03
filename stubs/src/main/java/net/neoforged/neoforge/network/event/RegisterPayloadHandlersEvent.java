// Stand-in for NeoForge's RegisterPayloadHandlersEvent: only what this mod calls.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    /** The registrar of one channel, its payloads named by the mod; version "1", required, until told otherwise. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version, false);
    }
}
