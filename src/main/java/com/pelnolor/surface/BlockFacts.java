/*
 * Describes a block by the facts this package reads from it: a material word, a collision shape,
 * slab, cube and opacity flags, whether a saver keeps its placed state, an optional vanilla class
 * word and a never-ground flag. Asked queries a live Block afresh on every call, while Dump holds
 * fixed answers and touches no game code. dump() asks a live block once and falls back to a
 * default fact by fact. Dump.text() writes the one-line form that parse() reads back into a Dump
 * with the same answers; the name travels beside that text, not inside it.
 */
package com.pelnolor.surface;

import com.pelnolor.util.Worlds;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ColoredFallingBlock;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;

/**
 * The facts this mod reads about a block.
 *
 * <p>Either asked of a live block ({@link Asked}) or read back as plain data from a dump's
 * text ({@link Dump}), which needs no block registry.
 */
public interface BlockFacts {

    /** The material words, as they travel in data files. */
    String LEAVES = "leaves";
    String PLANTS = "plants";
    String VINE = "vine";
    String ICE = "ice";
    String GRASS = "grass";
    String GROUND = "ground";
    String CRAFTED_SNOW = "craftedSnow";
    String SNOW = "snow";
    String SAND = "sand";
    String ROCK = "rock";
    String OTHER = "other";

    /** The vanilla class words. */
    String CLASS_LEAVES = "leaves";
    String CLASS_GRASS = "grass";
    String CLASS_DIRT = "dirt";
    String CLASS_GRAVEL = "gravel";
    String CLASS_SAND = "sand";

    /**
     * The material word for a kind. This is the source of the {@code m=} word a dump writes.
     */
    static String wordFor(final MaterialKind kind) {
        // Kinds without a case below fall through to OTHER. A null kind makes the switch throw
        // NullPointerException, which dump() catches as a failed material answer.
        switch (kind) {
            case GRASS:
                return GRASS;
            case DIRT:
                return GROUND;
            case SAND:
                return SAND;
            case STONE:
                return ROCK;
            case SNOW:
                // The SNOW kind gets craftedSnow and TOP_SNOW gets snow, so the two kinds stay
                // apart in a dump.
                return CRAFTED_SNOW;
            case TOP_SNOW:
                return SNOW;
            case ICE:
                return ICE;
            case LEAVES:
                return LEAVES;
            case PLANT:
                return PLANTS;
            case REPLACEABLE_PLANT:
                return VINE;
            // cactus and carpet have no constant here; parse keeps any m= word as given, so they
            // still read back.
            case CACTUS:
                return "cactus";
            case CLOTH_DECORATION:
                return "carpet";
            default:
                return OTHER;
        }
    }

    /** The fact's id. */
    String name();

    /** What the block is made of, as the material word. */
    String material();

    /** What its collision is. */
    SurfaceShape shape();

    /** A slab block. */
    boolean slab();

    /** A full cube. */
    boolean cube();

    /** Whether its default state occludes. */
    boolean opaque();

    /** A saver keeps it as placed. */
    boolean keepsState();

    /** The vanilla class word, or null when it has none. */
    String vanillaClass();

    /** A {@code leaves} class. */
    boolean leavesClass();

    /** Never treated as ground. */
    boolean neverGround();

    /** The same fact with its name changed. */
    BlockFacts named(String name);

    /** The fact of a block, asked of the block. */
    static BlockFacts of(final Block block, final String name) {
        // Asked holds only the block and the name, so each answer is asked of the block again on
        // every call.
        return new Asked(block, name);
    }

    /** Reads the facts back from a dump's text. */
    static Dump parse(final String name, final String text) {
        // Example: text m=ground f=slab,keeps c=dirt gives material ground and vanilla class dirt,
        // with slab and keeps set, every other flag clear, and shape FULL.
        String material = null;
        String flags = null;
        String vanilla = null;
        // Trimmed text is split on runs of spaces. An empty text yields one empty token, which
        // matches no key and throws. A repeated key keeps its last value.
        for (final String token : text.trim().split(" +")) {
            final int equals = token.indexOf('=');
            final String key = equals < 0 ? token : token.substring(0, equals);
            final String value = token.substring(equals + 1);
            if ("m".equals(key)) {
                material = value;
            } else if ("f".equals(key)) {
                flags = value;
            } else if ("c".equals(key)) {
                vanilla = value;
            } else {
                throw new IllegalArgumentException("no such fact '" + token + "' on " + name + ": " + text);
            }
        }
        // m and f are required. c may be absent, which leaves the vanilla class null, just as
        // text() omits it for a Dump without one.
        if (material == null || flags == null) {
            throw new IllegalArgumentException("no material or flags on " + name + ": " + text);
        }
        boolean opaque = false;
        boolean cube = false;
        boolean keeps = false;
        boolean slab = false;
        boolean half = false;
        boolean stair = false;
        boolean never = false;
        // A lone '-' is the empty flag list that text() writes. An empty f= value splits to one
        // empty word and is rejected below.
        if (!"-".equals(flags)) {
            for (final String flag : flags.split(",")) {
                if ("opaque".equals(flag)) {
                    opaque = true;
                } else if ("cube".equals(flag)) {
                    cube = true;
                } else if ("keeps".equals(flag)) {
                    keeps = true;
                } else if ("slab".equals(flag)) {
                    slab = true;
                } else if ("half".equals(flag)) {
                    half = true;
                } else if ("stair".equals(flag)) {
                    stair = true;
                } else if ("neverground".equals(flag)) {
                    never = true;
                } else {
                    throw new IllegalArgumentException("no such flag '" + flag + "' on " + name + ": " + text);
                }
            }
        }
        // half wins over stair if both appear, and neither gives FULL, so a Dump whose shape is
        // neither SLAB nor STAIR reads back as FULL.
        final SurfaceShape shape = half ? SurfaceShape.SLAB : stair ? SurfaceShape.STAIR : SurfaceShape.FULL;
        return new Dump(name, material, shape, slab, cube, opaque, keeps, vanilla, never);
    }

    /** What the live block answers, asked once and then read as plain answers. */
    static Dump dump(final Block block, final String name) {
        // Each fact that reaches into the block sits in its own try, so one failing answer drops
        // only that fact to its default. LinkageError is caught too, so a block whose code needs a
        // class that cannot be loaded still yields a Dump.
        final BlockFacts asked = of(block, name);
        boolean cube = false;
        boolean opaque = false;
        String material = OTHER;
        SurfaceShape shape = SurfaceShape.FULL;
        String vanilla = null;
        try {
            cube = asked.cube();
        } catch (RuntimeException | LinkageError ignored) {
            // A block that will not say is not a cube.
        }
        try {
            opaque = asked.opaque();
        } catch (RuntimeException | LinkageError ignored) {
            // A block that will not say is not opaque.
        }
        try {
            material = asked.material();
        } catch (RuntimeException | LinkageError ignored) {
            // A block that will not say is "other".
        }
        try {
            shape = asked.shape();
        } catch (RuntimeException | LinkageError ignored) {
            // A block that will not say is full.
        }
        try {
            vanilla = asked.vanillaClass();
        } catch (RuntimeException | LinkageError ignored) {
            // A block that will not say has no vanilla class.
        }
        // slab, keepsState and neverGround are asked here outside any try, so an exception from
        // one of them propagates out of dump().
        return new Dump(name, material, shape, asked.slab(), cube, opaque, asked.keepsState(), vanilla, asked.neverGround());
    }

    /** The fact of a live block. */
    final class Asked implements BlockFacts {

        private final Block block;
        private final String name;

        Asked(final Block block, final String name) {
            this.block = block;
            this.name = name;
        }

        @Override
        public String name() {
            return this.name;
        }

        @Override
        public String material() {
            return wordFor(MaterialKind.of(this.block));
        }

        @Override
        public SurfaceShape shape() {
            // Shape, cube and opacity are all read from the default state, so the properties of a
            // placed block's actual state never change them.
            return SurfaceShape.ofClass(this.block.defaultBlockState());
        }

        @Override
        public boolean slab() {
            return this.block instanceof SlabBlock;
        }

        @Override
        public boolean cube() {
            return Worlds.fullCube(this.block.defaultBlockState());
        }

        @Override
        public boolean opaque() {
            return this.block.defaultBlockState().canOcclude();
        }

        @Override
        public boolean keepsState() {
            return SurfaceRegistry.keepsItsOwnState(this.block);
        }

        @Override
        public String vanillaClass() {
            // Checks run in this order and the first match wins: leaves, grass, the three named
            // dirt blocks, then colored falling blocks. Any other block, including other dirt-like
            // ones, has no class word.
            if (this.block instanceof LeavesBlock) {
                return CLASS_LEAVES;
            }
            if (this.block instanceof GrassBlock) {
                return CLASS_GRASS;
            }
            if (this.block == Blocks.DIRT || this.block == Blocks.COARSE_DIRT || this.block == Blocks.PODZOL) {
                return CLASS_DIRT;
            }
            if (this.block instanceof ColoredFallingBlock) {
                // A colored falling block with the gravel sound type is gravel; any other sound
                // type makes it sand.
                return this.block.defaultBlockState().getSoundType() == SoundType.GRAVEL ? CLASS_GRAVEL : CLASS_SAND;
            }
            return null;
        }

        @Override
        public boolean leavesClass() {
            // Matches the first check in vanillaClass, so leavesClass() is true exactly when
            // vanillaClass() returns leaves.
            return this.block instanceof LeavesBlock;
        }

        @Override
        public boolean neverGround() {
            return SurfaceRegistry.neverGround(this.block);
        }

        @Override
        public BlockFacts named(final String newName) {
            // Returns a new Asked over the same block and leaves this one's name as it was.
            return new Asked(this.block, newName);
        }
    }

    /** The facts a dump writes, read back. Asks nothing of any game. */
    final class Dump implements BlockFacts {

        /**
         * Every field is final and set once, so a Dump never changes; named() builds a copy
         * instead.
         */
        private final String name;
        private final String material;
        private final SurfaceShape shape;
        private final boolean slab;
        private final boolean cube;
        private final boolean opaque;
        private final boolean keepsState;
        /**
         * Null when the block has no vanilla class word.
         */
        private final String vanillaClass;
        private final boolean neverGround;

        Dump(final String name, final String material, final SurfaceShape shape, final boolean slab,
             final boolean cube, final boolean opaque, final boolean keepsState, final String vanillaClass,
             final boolean neverGround) {
            this.name = name;
            this.material = material;
            this.shape = shape;
            this.slab = slab;
            this.cube = cube;
            this.opaque = opaque;
            this.keepsState = keepsState;
            this.vanillaClass = vanillaClass;
            this.neverGround = neverGround;
        }

        @Override
        public String name() {
            return this.name;
        }

        @Override
        public String material() {
            return this.material;
        }

        @Override
        public SurfaceShape shape() {
            return this.shape;
        }

        @Override
        public boolean slab() {
            return this.slab;
        }

        @Override
        public boolean cube() {
            return this.cube;
        }

        @Override
        public boolean opaque() {
            return this.opaque;
        }

        @Override
        public boolean keepsState() {
            return this.keepsState;
        }

        @Override
        public String vanillaClass() {
            return this.vanillaClass;
        }

        @Override
        public boolean leavesClass() {
            // Derived from the stored class word, so it agrees with Asked. Calling equals on the
            // constant also covers a null class.
            return CLASS_LEAVES.equals(this.vanillaClass);
        }

        @Override
        public boolean neverGround() {
            return this.neverGround;
        }

        @Override
        public BlockFacts named(final String newName) {
            return new Dump(newName, this.material, this.shape, this.slab, this.cube, this.opaque,
                this.keepsState, this.vanillaClass, this.neverGround);
        }

        /** What a dump writes: {@code m=ground f=slab,keeps}. */
        public String text() {
            // Flags are written in this fixed order. Example: material ground, shape SLAB, slab
            // and keeps set and no class word give m=ground f=keeps,slab,half.
            final StringBuilder flags = new StringBuilder();
            flag(flags, this.opaque, "opaque");
            flag(flags, this.cube, "cube");
            flag(flags, this.keepsState, "keeps");
            flag(flags, this.slab, "slab");
            flag(flags, this.shape == SurfaceShape.SLAB, "half");
            flag(flags, this.shape == SurfaceShape.STAIR, "stair");
            flag(flags, this.neverGround, "neverground");
            final StringBuilder out = new StringBuilder()
                .append("m=").append(this.material).append(" f=")
                .append(flags.length() == 0 ? "-" : flags.toString());
            // c= is written only when there is a class word; parse leaves the class null when it
            // is absent.
            if (this.vanillaClass != null) {
                out.append(" c=").append(this.vanillaClass);
            }
            return out.toString();
        }

        private static void flag(final StringBuilder flags, final boolean set, final String word) {
            if (!set) {
                return;
            }
            // Commas go only between words, never before the first one.
            if (flags.length() > 0) {
                flags.append(',');
            }
            flags.append(word);
        }
    }
}
