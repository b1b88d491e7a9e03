package com.pelnolor.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The Golem of Ways, {@link ModEntities#GOLEM_OF_WAYS}: the mob the probe and tooltip mods describe
 * and the golem's screen belongs to. A player who uses it opens its menu on its own slots.
 */
public class EntityGolemOfWays extends Mob implements MenuProvider {

    /** The golem's own slots, saved with it. */
    private final SimpleContainer slots = new SimpleContainer(GolemMenu.GOLEM_SLOTS);

    public EntityGolemOfWays(EntityType<? extends EntityGolemOfWays> type, Level level) {
        super(type, level);
    }

    /** The server opens the golem's menu for the player; the client only says the use was taken. */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!level().isClientSide()) {
            player.openMenu(this);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new GolemMenu(containerId, inventory, slots, this);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        slots.storeAsItemList(output.list("Items", ItemStack.CODEC));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        slots.fromItemList(input.listOrEmpty("Items", ItemStack.CODEC));
    }
}
