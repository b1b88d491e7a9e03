// Stand-in for the game's LivingEntity: only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level) {
        super(level);
    }

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    private final java.util.EnumMap<InteractionHand, net.minecraft.world.item.ItemStack> hands =
            new java.util.EnumMap<>(InteractionHand.class);

    /** What the hand holds; the empty stack when nothing. */
    public net.minecraft.world.item.ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, net.minecraft.world.item.ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, net.minecraft.world.item.ItemStack stack) {
        hands.put(hand, stack == null ? net.minecraft.world.item.ItemStack.EMPTY : stack);
    }

    public net.minecraft.world.item.ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    /** The hand in use; the stand-in's entities use the main hand. */
    public InteractionHand getUsedItemHand() {
        return InteractionHand.MAIN_HAND;
    }

    /** The body's and the head's turn now and a tick ago, in degrees. */
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
}
