// Stand-in for Jade's IPluginConfig: only what this mod calls.
package snownee.jade.api.config;

import net.minecraft.resources.Identifier;

/** The plugins' toggles as the player set them. */
public interface IPluginConfig {
    boolean get(Identifier key);
}
