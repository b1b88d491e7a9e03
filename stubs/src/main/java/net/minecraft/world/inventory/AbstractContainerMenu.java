// Stand-in for the game's AbstractContainerMenu: only what this mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The slots a player has open, numbered as the menu adds them. */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    /** The stack the player's cursor carries between slots. */
    private ItemStack carried = ItemStack.EMPTY;

    /**
     * A left click on a slot: an empty cursor takes up the slot's stack, a carried stack goes into an empty slot or
     * onto a stack of its item, and otherwise the two change places.
     */
    public void clicked(int slotId, Player player) {
        Slot slot = slots.get(slotId);
        ItemStack there = slot.getItem();
        if (!carried.isEmpty() && !there.isEmpty() && there.getItem() == carried.getItem()) {
            slot.set(new ItemStack(there.getItem(), there.getCount() + carried.getCount()));
            carried = ItemStack.EMPTY;
        } else {
            slot.set(carried);
            carried = there;
        }
    }

    /** The menu closes: what the cursor carries goes back to the first empty slot of the player's inventory. */
    public void removed(Player player) {
        for (int slot = 0; slot < 36 && !carried.isEmpty(); slot++) {
            if (player.getInventory().getItem(slot).isEmpty()) {
                player.getInventory().setItem(slot, carried);
                carried = ItemStack.EMPTY;
            }
        }
    }

    /** What a shift-click on a slot moves; the empty stack when it moves nothing. */
    public abstract ItemStack quickMoveStack(Player player, int slot);

    public abstract boolean stillValid(Player player);
}
