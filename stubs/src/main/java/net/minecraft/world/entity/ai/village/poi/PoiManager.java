// Stand-in for the game's PoiManager: a level's points of interest; the stand-in world has none.
package net.minecraft.world.entity.ai.village.poi;

public class PoiManager {
}
