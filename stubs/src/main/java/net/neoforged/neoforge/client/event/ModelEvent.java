// Stand-in for NeoForge's ModelEvent: only what this mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.resources.model.ModelBakery;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus as the client bakes its models. */
public abstract class ModelEvent extends Event implements IModBusEvent {
    /** The models are baked; their map may still be changed before the client uses them. */
    public static class ModifyBakingResult extends ModelEvent {
        private final ModelBakery.BakingResult result;

        public ModifyBakingResult(ModelBakery.BakingResult result) {
            this.result = result;
        }

        public ModelBakery.BakingResult getBakingResult() {
            return result;
        }
    }
}
