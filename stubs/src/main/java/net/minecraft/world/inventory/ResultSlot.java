// Stand-in for the game's ResultSlot: only what this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.slf4j.LoggerFactory;

/** The slot a crafting grid's result is taken from, by the player who crafts. */
public class ResultSlot extends Slot {
    private final Player player;

    public ResultSlot(Player player, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
    }

    /** Counts the craft of the stack taken; the stand-in keeps no statistics or recipe book, so it logs the craft. */
    protected void checkTakeAchievements(ItemStack stack) {
        LoggerFactory.getLogger(ResultSlot.class).debug("{} crafted {}", player.getScoreboardName(), stack.getItem());
    }
}
