package com.pelnolor.surface;

import com.pelnolor.Trmt;
import com.pelnolor.client.settings.ListLine;
import com.pelnolor.config.ConfigFile;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.data.DataTable;
import com.pelnolor.dataload.DataLoad;
import com.pelnolor.erosion.ErosionChain;
import com.pelnolor.util.OldNames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * The surface map in use: the family of each block state, which states are covers and which of
 * those hold, data shapes, resistances and the families each wears through to.
 *
 * <p>Facts are kept by {@link SurfaceData#key} of a block id and its form (a double slab is form
 * 1, everything else form 0), except for the states the data sets apart, which are kept as
 * {@link StateTable.Row}s by state id. A server builds the map from the blocks, the data files and
 * the player's lists; a client takes the one its server sends.
 */
public final class SurfaceRegistry {

    /** How many times harder a block the player lists as resistant wears. */
    private static final float LISTED_RESISTANCE = 2.0f;

    /** The map in use; each build or table received replaces it whole. */
    private static volatile Built built = Built.NONE;

    /**
     * Only static helpers; never instantiated.
     */
    private SurfaceRegistry() {}

    /** A block the map gives a family, with its registry name. */
    public static final class SurfaceState {
        public final Block block;
        public final String registryName;

        SurfaceState(Block block, String registryName) {
            this.block = block;
            this.registryName = registryName;
        }
    }

    /** One built or received map. */
    private static final class Built {
        static final Built NONE = new Built(Collections.emptyMap(), Collections.emptySet(), Collections.emptySet(),
                Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap(),
                Collections.emptySet(), null);

        final Map<Integer, SurfaceFamily> families;
        final Set<Integer> cover;
        final Set<Integer> holds;
        final Map<Integer, DataShape> shapes;
        final Map<Integer, SurfaceFamily[]> chains;
        final Map<Integer, Float> resistance;
        final Map<Integer, StateTable.Row> rows;
        /** Block ids the player's {@code surfaces.exclude} names. */
        final Set<Integer> excluded;
        final byte[] table;

        Built(Map<Integer, SurfaceFamily> families, Set<Integer> cover, Set<Integer> holds,
                Map<Integer, DataShape> shapes, Map<Integer, SurfaceFamily[]> chains, Map<Integer, Float> resistance,
                Map<Integer, StateTable.Row> rows, Set<Integer> excluded, byte[] table) {
            this.families = families;
            this.cover = cover;
            this.holds = holds;
            this.shapes = shapes;
            this.chains = chains;
            this.resistance = resistance;
            this.rows = rows;
            this.excluded = excluded;
            this.table = table;
        }
    }

    /**
     * Builds the map from every registered block, the data files read last and the player's lists,
     * and puts it in use. Called once the block registry is frozen and the data read, and again when
     * the data is reloaded or block ids move. A build that fails leaves the last map in use.
     */
    public static synchronized void rebuild() {
        try {
            built = make(DataLoad.table());
        } catch (RuntimeException | LinkageError e) {
            Trmt.LOG.warn("TRMTR surfaces: the surface map could not be built; the last one stays in use", e);
        }
    }

    /** The map as clients are sent it; null before the first build. */
    public static byte[] table() {
        byte[] table = built.table;
        return table == null ? null : table.clone();
    }

    /**
     * Puts in use the map a server sent, as {@link #table()} packs it.
     *
     * @throws IllegalArgumentException when the bytes are not such a map
     */
    public static void received(byte[] table) {
        StateTable.Unwrapped wrapped = StateTable.unwrap(table);
        ChainTable.Unwrapped laid = ChainTable.unwrap(wrapped.table);
        SurfaceTableCodec.Table decoded = SurfaceTableCodec.decode(laid.table);
        SurfaceFamily[] all = SurfaceFamily.values();
        Map<Integer, SurfaceFamily> families = new HashMap<>();
        for (Map.Entry<Integer, Integer> each : decoded.families.entrySet()) {
            if (each.getValue() >= all.length) throw new IllegalArgumentException("the map names family " + each.getValue());
            families.put(each.getKey(), all[each.getValue()]);
        }
        // The chain table has already refused numbers that are no staged family.
        Map<Integer, SurfaceFamily[]> chains = new HashMap<>();
        for (Map.Entry<Integer, int[]> each : laid.chains.entrySet()) {
            chains.put(each.getKey(), Arrays.stream(each.getValue()).mapToObj(n -> all[n]).toArray(SurfaceFamily[]::new));
        }
        built = new Built(families, decoded.cover, decoded.holds, decoded.shapes, chains, Collections.emptyMap(),
                wrapped.rows, Collections.emptySet(), table.clone());
    }

    /** The state's family; null when it is no surface. */
    public static SurfaceFamily familyOf(BlockState state) {
        return lookUp(state, row -> row.family, map -> map.families);
    }

    /** The chain worn ground of this state walks: its family's, through to what the data names for it. */
    public static ErosionChain.Chain chainOf(BlockState state) {
        SurfaceFamily family = familyOf(state);
        SurfaceFamily[] through = lookUp(state, row -> row.chain, map -> map.chains);
        return through == null ? ErosionChain.of(family) : ErosionChain.of(family, through);
    }

    /** The data shape of the state; null when the data gives it none. */
    public static DataShape shapeOf(BlockState state) {
        return lookUp(state, row -> row.shape, map -> map.shapes);
    }

    /** Whether the state is a cover that holds up the worn ground beneath it. */
    public static boolean holds(BlockState state) {
        if (state == null) return false;
        Built now = built;
        StateTable.Row row = now.rows.get(Block.getId(state));
        return row != null ? row.holds : now.holds.contains(keyOf(state));
    }

    /** How many times harder than its family the state wears; 1 when nothing says. */
    public static float resistanceOf(BlockState state) {
        Float resistance = lookUp(state, row -> row.resistance, map -> map.resistance);
        return resistance == null ? 1.0f : resistance;
    }

    /** The block's tags as {@code ns:path}, sorted. */
    public static Collection<String> tagsOf(Block block) {
        Set<String> out = new TreeSet<>();
        BuiltInRegistries.BLOCK.listTagIds().forEach(tag -> {
            for (Holder<Block> member : BuiltInRegistries.BLOCK.getTagOrEmpty(tag)) {
                if (member.value() == block) out.add(tag.location().toString());
            }
        });
        return out;
    }

    /** The state's properties, name to value, sorted by name. */
    public static Map<String, String> propertiesOf(BlockState state) {
        Map<String, String> out = new TreeMap<>();
        state.getValues().forEach(each -> out.put(each.property().getName(), each.valueName()));
        return out;
    }

    /** The block's registry name; null for a block not registered. */
    public static String registryName(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return id == null ? null : id.toString();
    }

    /** How many of the block's states the data sets apart from their form. */
    public static int statesApart(Block block) {
        Map<Integer, StateTable.Row> rows = built.rows;
        int apart = 0;
        for (BlockState state : block.getStateDefinition().getPossibleStates()) {
            if (rows.containsKey(Block.getId(state))) apart++;
        }
        return apart;
    }

    public static boolean hasStatesApart(Block block) {
        return statesApart(block) > 0;
    }

    /** Whether the block has states of its own to keep: more than one. */
    public static boolean keepsItsOwnState(Block block) {
        return block.getStateDefinition().getPossibleStates().size() > 1;
    }

    /** Whether the block is never ground: air, or a block the player excluded. */
    public static boolean neverGround(Block block) {
        return block.defaultBlockState().isAir() || built.excluded.contains(BuiltInRegistries.BLOCK.getId(block));
    }

    /** The families some block state of the map has, in family order. */
    public static Collection<SurfaceFamily> familiesHeld() {
        Built now = built;
        Set<SurfaceFamily> out = EnumSet.noneOf(SurfaceFamily.class);
        out.addAll(now.families.values());
        for (StateTable.Row row : now.rows.values()) {
            if (row.family != null) out.add(row.family);
        }
        return out;
    }

    /** Every registered block some state of which the map gives a family, in registry order. */
    public static List<SurfaceState> surfaces() {
        List<SurfaceState> out = new ArrayList<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                if (familyOf(state) != null) {
                    out.add(new SurfaceState(block, registryName(block)));
                    break;
                }
            }
        }
        return out;
    }

    /** A fact of a state: its row's when the data sets it apart, else its block and form's. */
    private static <T> T lookUp(BlockState state, Function<StateTable.Row, T> ofRow,
            Function<Built, Map<Integer, T>> byKey) {
        if (state == null) return null;
        Built now = built;
        StateTable.Row row = now.rows.get(Block.getId(state));
        return row != null ? ofRow.apply(row) : byKey.apply(now).get(keyOf(state));
    }

    private static int keyOf(BlockState state) {
        return SurfaceData.key(BuiltInRegistries.BLOCK.getId(state.getBlock()), formOf(state));
    }

    /** A double slab is a form of its own; everything else is form 0. */
    private static int formOf(BlockState state) {
        return state.getBlock() instanceof SlabBlock && state.hasProperty(SlabBlock.TYPE)
                && state.getValue(SlabBlock.TYPE) == SlabType.DOUBLE ? 1 : 0;
    }

    /** The state standing for a form: the default one, or a slab's double state; null for a form it lacks. */
    private static BlockState stateAt(Block block, int form) {
        if (block == null) return null;
        BlockState state = block.defaultBlockState();
        if (form == 0) return state;
        return form == 1 && block instanceof SlabBlock && state.hasProperty(SlabBlock.TYPE)
                ? state.setValue(SlabBlock.TYPE, SlabType.DOUBLE) : null;
    }

    private static Built make(DataTable table) {
        SurfaceData.Names names = new Registered();
        Set<Integer> excluded = listed("surfaces", "exclude");
        Map<Integer, SurfaceFamily> found = new HashMap<>();
        Set<Integer> covers = new HashSet<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            int id = BuiltInRegistries.BLOCK.getId(block);
            for (int form = 0; form < SurfaceData.FORMS; form++) {
                BlockState state = stateAt(block, form);
                if (state == null) continue;
                MaterialKind kind = MaterialKind.of(state);
                SurfaceFamily family = detect(block, state, kind);
                if (family != null) found.put(SurfaceData.key(id, form), family);
                // Thin things standing on the ground: snow layers, carpets and plants.
                if (kind == MaterialKind.TOP_SNOW || kind == MaterialKind.CLOTH_DECORATION || kind.plant()) {
                    covers.add(SurfaceData.key(id, form));
                }
            }
        }
        Map<Integer, SurfaceFamily> listed = new HashMap<>();
        Map<Integer, Float> resistant = new HashMap<>();
        for (SurfaceFamily family : SurfaceFamily.staged()) {
            for (int id : listed("families." + family.key(), "blocks")) {
                for (int form = 0; form < SurfaceData.FORMS; form++) listed.put(SurfaceData.key(id, form), family);
            }
            for (int id : listed("families." + family.key(), "resistantBlocks")) {
                for (int form = 0; form < SurfaceData.FORMS; form++) resistant.put(SurfaceData.key(id, form), LISTED_RESISTANCE);
            }
        }
        Set<Integer> none = Collections.emptySet();

        SurfaceData.Read read = SurfaceData.read(table, names);
        Map<Integer, SurfaceFamily> families = SurfaceData.families(found, listed, read.family);
        families.keySet().removeIf(key -> excluded.contains(key >> 4));
        Set<Integer> cover = SurfaceData.cover(covers, read.cover);
        Set<Integer> holds = SurfaceData.holds(cover, none, none, read.cover);
        Map<Integer, Float> resistance = SurfaceData.resistance(read.resistance, resistant);
        Map<Integer, DataShape> shapes = SurfaceData.shapes(table, names);
        Map<Integer, SurfaceFamily[]> chains = SurfaceData.chains(families, found, read);

        // The states the data reads apart from their form, with what their form was detected and listed as.
        SurfaceData.SetApart apart = SurfaceData.setApart(table, names);
        Map<Integer, SurfaceFamily> apartFound = apart.spread(found, true);
        Map<Integer, SurfaceFamily> apartFamilies = SurfaceData.families(apartFound, apart.spread(listed, true),
                apart.read.family);
        apartFamilies.keySet().removeIf(state -> excluded.contains(apart.forms.get(state) >> 4));
        Set<Integer> coverBlocks = new HashSet<>();
        for (int key : covers) coverBlocks.add(key >> 4);
        Set<Integer> apartCover = SurfaceData.cover(apart.spread(coverBlocks), apart.read.cover);
        Map<Integer, StateTable.Row> rows = SurfaceData.rows(apart, apartFamilies, apartCover,
                SurfaceData.holds(apartCover, none, none, apart.read.cover),
                SurfaceData.resistance(apart.read.resistance, apart.spread(resistant, true)),
                SurfaceData.chains(apartFamilies, apartFound, apart.read));

        Map<Integer, Integer> ordinals = new HashMap<>();
        families.forEach((key, family) -> ordinals.put(key, family.ordinal()));
        Map<Integer, int[]> chainOrdinals = new HashMap<>();
        chains.forEach((key, chain) -> chainOrdinals.put(key, Arrays.stream(chain).mapToInt(Enum::ordinal).toArray()));
        byte[] codes = SurfaceTableCodec.encode(ordinals, cover, holds, shapes);
        byte[] wire = StateTable.wrap(ChainTable.wrap(codes, chainOrdinals), rows);

        int brought = SurfaceData.brought(families, found, listed, read,
                id -> "minecraft".equals(BuiltInRegistries.BLOCK.getKey(BuiltInRegistries.BLOCK.byId(id)).getNamespace()))
                .size();
        Trmt.LOG.info("TRMTR surfaces: {} block forms in {} families, {} of them brought by data; {} states set apart",
                families.size(), new HashSet<>(families.values()).size(), brought, rows.size());
        return new Built(families, cover, holds, shapes, chains, resistance, rows, excluded, wire);
    }

    /** The family a state shows by what it is made of; null for none. */
    private static SurfaceFamily detect(Block block, BlockState state, MaterialKind kind) {
        if (kind.plant() || Plants.is(state)) return SurfaceFamily.VEGETATION;
        switch (kind) {
            case GRASS:
                return SurfaceFamily.GRASS;
            case DIRT:
                return SurfaceFamily.DIRT;
            case SAND:
                // Gravel falls and sounds like gravel; any other falling sand-like block is sand.
                return BlockFacts.CLASS_GRAVEL.equals(BlockFacts.of(block, null).vanillaClass())
                        ? SurfaceFamily.GRAVEL : SurfaceFamily.SAND;
            case STONE:
                return SurfaceFamily.STONE;
            case SNOW:
            case TOP_SNOW:
                return SurfaceFamily.SNOW;
            case ICE:
                return SurfaceFamily.ICE;
            case LEAVES:
                return SurfaceFamily.LEAVES;
            default:
                return null;
        }
    }

    /**
     * The ids of the blocks a list setting names, one a line as {@code modid:name}; an old name
     * stands for every block it became, and names this game lacks are left out.
     */
    private static Set<Integer> listed(String category, String key) {
        Set<Integer> out = new HashSet<>();
        ConfigFile raw = TrmtConfig.raw();
        ConfigFile.Setting setting = raw == null ? null : raw.getCategory(category).get(key);
        if (setting == null) return out;
        for (String line : setting.getStringList()) {
            ListLine read = ListLine.parse(line, ListLine.Kind.BLOCK);
            if (read.blank || !read.reads()) continue;
            for (String id : OldNames.orSelf(read.id, read.meta == ListLine.WILDCARD ? ListLine.NO_META : read.meta)) {
                Identifier at = Identifier.tryParse(id);
                Block block = at == null ? null : BuiltInRegistries.BLOCK.getOptional(at).orElse(null);
                if (block != null) out.add(BuiltInRegistries.BLOCK.getId(block));
            }
        }
        return out;
    }

    /** The block registry as {@link SurfaceData} reads it. */
    private static final class Registered implements SurfaceData.Names {
        @Override
        public int idOf(String blockName) {
            Identifier at = Identifier.tryParse(blockName);
            Block block = at == null ? null : BuiltInRegistries.BLOCK.getOptional(at).orElse(null);
            return block == null ? -1 : BuiltInRegistries.BLOCK.getId(block);
        }

        @Override
        public String nameOf(int blockId) {
            Block block = BuiltInRegistries.BLOCK.byId(blockId);
            return block == null ? null : registryName(block);
        }

        @Override
        public Map<String, String> properties(int blockId, int form) {
            BlockState state = stateAt(BuiltInRegistries.BLOCK.byId(blockId), form);
            return state == null ? null : propertiesOf(state);
        }

        @Override
        public Collection<String> tags(int blockId) {
            Block block = BuiltInRegistries.BLOCK.byId(blockId);
            return block == null ? null : tagsOf(block);
        }

        @Override
        public Collection<Integer> idsInTag(String tagName) {
            List<Integer> out = new ArrayList<>();
            Identifier at = Identifier.tryParse(tagName);
            if (at == null) return out;
            TagKey<Block> tag = TagKey.create(Registries.BLOCK, at);
            for (Holder<Block> member : BuiltInRegistries.BLOCK.getTagOrEmpty(tag)) {
                out.add(BuiltInRegistries.BLOCK.getId(member.value()));
            }
            return out;
        }

        @Override
        public List<SurfaceData.State> states(int blockId) {
            List<SurfaceData.State> out = new ArrayList<>();
            Block block = BuiltInRegistries.BLOCK.byId(blockId);
            if (block == null) return out;
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                out.add(new SurfaceData.State(Block.getId(state), formOf(state), propertiesOf(state)));
            }
            return out;
        }
    }
}
