// Stand-in for Jade's IWailaClientRegistration: only what this mod calls.
package snownee.jade.api;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;

/** What a plugin registers on the client. */
public interface IWailaClientRegistration {
    /** The provider adds lines for blocks of this class and its subclasses. */
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> block);

    void registerEntityComponent(IEntityComponentProvider provider, Class<? extends Entity> entity);

    /** A toggle in Jade's config screen, and its default. */
    void addConfig(Identifier key, boolean defaultValue);
}
