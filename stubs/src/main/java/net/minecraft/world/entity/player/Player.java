// Stand-in for the game's Player: only what this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** The main hand holds the hotbar's selected slot, here always the first. */
    @Override
    public net.minecraft.world.item.ItemStack getItemInHand(net.minecraft.world.InteractionHand hand) {
        return hand == net.minecraft.world.InteractionHand.MAIN_HAND ? inventory.getItem(0) : super.getItemInHand(hand);
    }

    @Override
    public void setItemInHand(net.minecraft.world.InteractionHand hand, net.minecraft.world.item.ItemStack stack) {
        if (hand == net.minecraft.world.InteractionHand.MAIN_HAND) {
            inventory.setItem(0, stack);
        } else {
            super.setItemInHand(hand, stack);
        }
    }

    /** Opens a menu's screen for the player; only a server's player can, and this one cannot. */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider menu) {
        return java.util.OptionalInt.empty();
    }

    /** The player's id and name; the id is the offline one the name gives, as a server without accounts has it. */
    public net.minecraft.server.players.NameAndId nameAndId() {
        return new net.minecraft.server.players.NameAndId(java.util.UUID.nameUUIDFromBytes(
                ("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)), name);
    }

    public String getScoreboardName() {
        return name;
    }

    @Override
    public EntityType<?> getType() {
        return EntityType.PLAYER;
    }
}
