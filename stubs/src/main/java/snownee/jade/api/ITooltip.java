// Stand-in for Jade's ITooltip: only what this mod calls.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

/** The tooltip being built. */
public interface ITooltip {
    /** Adds a line. */
    void add(Component line);
}
