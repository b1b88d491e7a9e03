// Stand-in for the game's Mob: only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private Entity leashHolder;

    protected Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean isLeashed() {
        return leashHolder != null;
    }

    /** A player's use of a mob goes to what the mob does with it. */
    @Override
    public final net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        return mobInteract(player, hand);
    }

    /** What the mob does when a player uses it; nothing, unless its kind says. */
    protected net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }
}
