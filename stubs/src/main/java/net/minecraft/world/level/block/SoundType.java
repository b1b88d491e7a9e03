// Stand-in for the game's SoundType: only what this mod and the stand-in blocks call.
package net.minecraft.world.level.block;

/** The sounds a block makes; each kind stands by its name alone. */
public final class SoundType {
    public static final SoundType EMPTY = new SoundType("empty");
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType WET_GRASS = new SoundType("wet_grass");
    public static final SoundType CROP = new SoundType("crop");
    public static final SoundType HARD_CROP = new SoundType("hard_crop");
    public static final SoundType STEM = new SoundType("stem");
    public static final SoundType VINE = new SoundType("vine");
    public static final SoundType LILY_PAD = new SoundType("lily_pad");
    public static final SoundType SWEET_BERRY_BUSH = new SoundType("sweet_berry_bush");
    public static final SoundType NETHER_SPROUTS = new SoundType("nether_sprouts");
    public static final SoundType ROOTS = new SoundType("roots");
    public static final SoundType FUNGUS = new SoundType("fungus");
    public static final SoundType NETHER_WART = new SoundType("nether_wart");
    public static final SoundType WEEPING_VINES = new SoundType("weeping_vines");
    public static final SoundType TWISTING_VINES = new SoundType("twisting_vines");
    public static final SoundType SAND = new SoundType("sand");
    public static final SoundType SNOW = new SoundType("snow");
    public static final SoundType POWDER_SNOW = new SoundType("powder_snow");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType WOOL = new SoundType("wool");
    public static final SoundType BAMBOO = new SoundType("bamboo");
    public static final SoundType BONE_BLOCK = new SoundType("bone_block");
    public static final SoundType SOUL_SAND = new SoundType("soul_sand");
    public static final SoundType SOUL_SOIL = new SoundType("soul_soil");
    public static final SoundType WART_BLOCK = new SoundType("wart_block");
    public static final SoundType SHROOMLIGHT = new SoundType("shroomlight");
    public static final SoundType ROOTED_DIRT = new SoundType("rooted_dirt");
    public static final SoundType NETHERRACK = new SoundType("netherrack");
    public static final SoundType NYLIUM = new SoundType("nylium");
    public static final SoundType SCULK = new SoundType("sculk");
    public static final SoundType MUD = new SoundType("mud");

    /**
     * The game's SoundType holds volume, pitch and five sound events and has a public constructor;
     * here each kind carries only a name and none can be made outside this class.
     */
    private final String name;

    private SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "SoundType{" + name + "}";
    }
}
