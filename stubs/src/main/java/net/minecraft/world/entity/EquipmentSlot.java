// Stand-in for the game's EquipmentSlot: only the hands this mod names.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND
}
