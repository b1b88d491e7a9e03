// Stand-in for Jade's IEntityComponentProvider: only what this mod calls.
package snownee.jade.api;

import snownee.jade.api.config.IPluginConfig;

/** Adds lines to the tooltip of a looked-at entity. */
public interface IEntityComponentProvider extends IToggleableProvider {
    void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config);
}
