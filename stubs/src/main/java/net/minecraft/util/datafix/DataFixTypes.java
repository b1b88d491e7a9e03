// Stand-in for the game's DataFixTypes: the kinds of data the game upgrades; the mod names none.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
