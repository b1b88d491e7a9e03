// Stand-in for the game's MapColor: only what this mod and the stand-in blocks call.
package net.minecraft.world.level.material;

/** The colour a block shows on maps, as RGB in {@link #col}. */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor SAND = new MapColor(0xF7E9A3);
    public static final MapColor FIRE = new MapColor(0xFF0000);
    public static final MapColor ICE = new MapColor(0xA0A0FF);
    public static final MapColor PLANT = new MapColor(0x007C00);
    public static final MapColor SNOW = new MapColor(0xFFFFFF);
    public static final MapColor CLAY = new MapColor(0xA4A8B8);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WATER = new MapColor(0x4040FF);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor COLOR_ORANGE = new MapColor(0xD87F33);
    public static final MapColor COLOR_PURPLE = new MapColor(0x7F3FB2);
    public static final MapColor COLOR_BROWN = new MapColor(0x664C33);
    public static final MapColor COLOR_BLACK = new MapColor(0x191919);
    public static final MapColor PODZOL = new MapColor(0x815631);
    public static final MapColor NETHER = new MapColor(0x700200);
    public static final MapColor TERRACOTTA_CYAN = new MapColor(0x575C5C);
    public static final MapColor CRIMSON_NYLIUM = new MapColor(0xBD3031);
    public static final MapColor WARPED_NYLIUM = new MapColor(0x167E86);

    /**
     * Only the RGB colour is kept here, with no id; the game's MapColor also holds an id that maps
     * store in place of the colour, and its constructor takes that id as well.
     */
    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
