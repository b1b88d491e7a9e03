// Stand-in for Jade's IToggleableProvider: only what this mod calls.
package snownee.jade.api;

import net.minecraft.resources.Identifier;

/** A provider the player may turn off in Jade's config, by its uid, unless it is required. */
public interface IToggleableProvider {
    Identifier getUid();

    boolean isRequired();
}
