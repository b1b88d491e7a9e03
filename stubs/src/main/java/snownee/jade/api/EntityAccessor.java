// Stand-in for Jade's EntityAccessor: only what this mod calls.
package snownee.jade.api;

import net.minecraft.world.entity.Entity;

/** The looked-at entity. */
public interface EntityAccessor {
    Entity getEntity();
}
