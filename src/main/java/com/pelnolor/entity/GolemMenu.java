package com.pelnolor.entity;

import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The golem's menu, {@code pelnolor:golem}: a row of the golem's slots above the player's
 * inventory. The loaders register its type through {@link #register}.
 */
public class GolemMenu extends AbstractContainerMenu {

    /** How many slots the golem carries. */
    static final int GOLEM_SLOTS = 9;

    private static volatile MenuType<GolemMenu> type;

    private final Container golem;

    /** The golem whose slots the server's menu holds; null in the client's menu. */
    private final Entity owner;

    /** The menu as the client makes it, the golem's slots empty until the server fills them. */
    public GolemMenu(int containerId, Inventory player) {
        this(containerId, player, new SimpleContainer(GOLEM_SLOTS), null);
    }

    /** The menu as the server opens it, on the golem's own slots. */
    public GolemMenu(int containerId, Inventory player, Container golem, Entity owner) {
        super(type, containerId);
        this.golem = golem;
        this.owner = owner;
        for (int at = 0; at < GOLEM_SLOTS; at++) {
            addSlot(new Slot(golem, at, 8 + at * 18, 20));
        }
        // The player's three rows, then the hotbar below them.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(player, 9 + row * 9 + column, 8 + column * 18, 51 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(player, column, 8 + column * 18, 109));
        }
    }

    /**
     * Makes the menu's type and hands it to the loader's registrar under its id, while the menu
     * registry is open; a second call does nothing.
     */
    public static synchronized void register(BiConsumer<Identifier, MenuType<?>> registrar) {
        if (type != null) {
            return;
        }
        MenuType<GolemMenu> made = new MenuType<>(GolemMenu::new, FeatureFlags.VANILLA_SET);
        registrar.accept(Identifier.fromNamespaceAndPath("pelnolor", "golem"), made);
        type = made;
    }

    /** The menu's type; null before registration. */
    public static MenuType<GolemMenu> type() {
        return type;
    }

    /** Shift-clicks move nothing between the golem and the player. */
    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        return ItemStack.EMPTY;
    }

    /** The server's menu closes once its golem is gone or the player has walked away from it. */
    @Override
    public boolean stillValid(Player player) {
        return owner == null || owner.isAlive() && player.distanceToSqr(owner) <= 64.0;
    }
}
