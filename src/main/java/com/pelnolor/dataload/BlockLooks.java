package com.pelnolor.dataload;

import com.pelnolor.data.DataTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Reads a block's looks from the loaded data table: pattern, strength, face,
 * inner layer, stage pictures and whether it turns. Every field is optional; a
 * block the table does not name has no look.
 */
public final class BlockLooks {

    /** The form of any block that is not a double slab. */
    public static final int SINGLE = 0;

    /** The form of a double slab. */
    public static final int DOUBLED = 1;

    private BlockLooks() {
    }

    /** One block's looks. */
    public static final class Look {

        /** Nothing named — the answer for anything unnamed. */
        public static final Look NONE = new Look(null, null, null, null, Collections.emptyList(), null);

        public final String pattern;
        public final Float strength;
        public final String face;
        public final String innerLayer;
        /** Pictures in order, first (earliest) to last. Empty = unnamed. */
        public final List<String> stages;
        /** Whether the look changes; null when not named. */
        public final Boolean turns;

        Look(String pattern, Float strength, String face, String innerLayer,
                List<String> stages, Boolean turns) {
            this.pattern = pattern;
            this.strength = strength;
            this.face = face;
            this.innerLayer = innerLayer;
            // A read-only view, so callers cannot change stages through a Look.
            this.stages = Collections.unmodifiableList(stages);
            this.turns = turns;
        }

        /** True when nothing was named. */
        public boolean isNone() {
            return pattern == null && strength == null && face == null && innerLayer == null
                    && stages.isEmpty() && turns == null;
        }

        /** The face in play: the named one, else the first stage picture. */
        public String planFace() {
            if (face != null) {
                return face;
            }
            return stages.isEmpty() ? null : stages.get(0);
        }

        /** The named pattern, else the given default. */
        public String patternOr(String orDefault) {
            return pattern != null ? pattern : orDefault;
        }

        /** The named strength, else the given default. */
        public float strengthOr(float orDefault) {
            return strength != null ? strength : orDefault;
        }

        /** The named fields as a label suffix. "" when none. */
        public String setKey() {
            if (isNone()) {
                return "";
            }
            StringBuilder out = new StringBuilder(" look");
            // Every field keeps its slot, and unnamed fields print as "null", so two looks that
            // differ in any field give different suffixes.
            out.append(' ').append(pattern).append(' ').append(strength).append(' ').append(face)
                    .append(' ').append(innerLayer);
            for (String stage : stages) {
                out.append(' ').append(stage);
            }
            if (turns != null) {
                out.append(turns ? " turns" : " still");
            }
            return out.toString();
        }
    }

    /** Per-table cache of answers and of the blocks whose states are picked out. */
    private static final class Kept {
        final DataTable table;
        final Map<String, Look> answers = new ConcurrentHashMap<>();
        /**
         * Filled only in the constructor and only read afterwards.
         */
        final java.util.Set<String> picked = new java.util.HashSet<>();

        Kept(DataTable table) {
            this.table = table;
            if (table == null) {
                return;
            }
            for (String target : table.targets(com.pelnolor.data.DataKind.LOOKS).keySet()) {
                int bracket = target.indexOf('[');
                // Only a target with a block name before the bracket counts. For example,
                // "minecraft:wheat[age=7]" marks "minecraft:wheat", while targets with no bracket
                // or one at the start mark nothing.
                if (bracket > 0) {
                    picked.add(target.substring(0, bracket));
                }
            }
        }
    }

    /** True when the table picks this block's individual states for looks. */
    public static boolean picksStates(String blockName) {
        DataTable table = DataLoad.table();
        Kept here = kept;
        // Same per-table cache as in of, rebuilt when the loaded table is a different instance.
        if (here.table != table) {
            here = new Kept(table);
            kept = here;
        }
        return here.picked.contains(blockName);
    }

    private static volatile Kept kept = new Kept(null);

    /** A state's look through the live table, matching by block name, form, the
     *  state's own properties and the block's tags. */
    public static Look of(BlockState state) {
        if (state == null) {
            return Look.NONE;
        }
        try {
            net.minecraft.world.level.block.Block block = state.getBlock();
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if (id == null) {
                return Look.NONE;
            }
            return of(DataLoad.table(), id.toString(), formOf(state), propertiesOf(state),
                    tagsOf(block));
        } catch (RuntimeException | LinkageError unreadable) {
            return Look.NONE;
        }
    }

    /** A block's looks through the live table, read from its default state. */
    public static Look of(net.minecraft.world.level.block.Block block) {
        if (block == null) {
            return Look.NONE;
        }
        try {
            return of(block.defaultBlockState());
        } catch (RuntimeException | LinkageError unreadable) {
            return Look.NONE;
        }
    }

    /**
     * The look through a given table, without touching the registries.
     *
     * @param blockName a block's registry name, e.g. {@code "minecraft:dirt"}
     * @param form {@link #SINGLE} or {@link #DOUBLED}
     * @param state the block's own properties
     * @param tags the block's tags
     * @return the look, or {@link Look#NONE} when nothing names this block
     */
    public static Look of(DataTable table, String blockName, int form, Map<String, String> state,
            Collection<String> tags) {
        if (table == null || blockName == null) {
            return Look.NONE;
        }
        Kept here = kept;
        // Identity, not equality, decides: any other table instance replaces the whole cache,
        // dropping every answer kept for the previous one.
        if (here.table != table) {
            here = new Kept(table);
            kept = here;
        }
        // The properties map from propertiesOf is sorted by name, so equal states give equal keys.
        // Tags are keyed in the order the collection yields them.
        String key = blockName + "|" + form + "|" + state + "|" + tags;
        Look known = here.answers.get(key);
        if (known != null) {
            return known;
        }
        Look found = read(table, blockName, form, state, tags);
        // Unnamed answers are kept too, so a block with no look is read from the table only once
        // per table.
        here.answers.put(key, found);
        return found;
    }

    private static Look read(DataTable table, String blockName, int form, Map<String, String> state,
            Collection<String> tags) {
        try {
            // Nothing names a look at all.
            if (table.namedIds(com.pelnolor.data.DataKind.LOOKS).isEmpty()
                    && table.namedTags(com.pelnolor.data.DataKind.LOOKS).isEmpty()) {
                return Look.NONE;
            }
            DataTable.Facts facts = table.look(blockName, form, state, tags);
            if (facts.isEmpty()) {
                return Look.NONE;
            }
            Object pattern = facts.value("look");
            Object strength = facts.value("strength");
            Object face = facts.value("face");
            Object inner = facts.value("innerLayer");
            Object stages = facts.value("stages");
            Object turns = facts.value("turns");

            List<String> pictures = new ArrayList<>();
            if (stages instanceof List) {
                for (Object each : (List<?>) stages) {
                    if (each instanceof String) {
                        pictures.add((String) each);
                    }
                }
            }

            Look look = new Look(
                    pattern instanceof String ? (String) pattern : null,
                    strength instanceof Number ? ((Number) strength).floatValue() : null,
                    face instanceof String ? (String) face : null,
                    inner instanceof String ? (String) inner : null,
                    pictures.size() >= 2 ? pictures : Collections.emptyList(),
                    turns instanceof Boolean ? (Boolean) turns : null);
            // A look with every field unnamed becomes the shared NONE, so callers may compare
            // against it.
            return look.isNone() ? Look.NONE : look;
        } catch (RuntimeException unexpected) {
            return Look.NONE;
        }
    }

    /** A slab is its own form once whole: DOUBLED at SlabType.DOUBLE, else SINGLE. */
    static int formOf(BlockState state) {
        // hasProperty is checked first because getValue throws for a property the state lacks.
        return state.getBlock() instanceof SlabBlock && state.hasProperty(SlabBlock.TYPE)
                && state.getValue(SlabBlock.TYPE) == SlabType.DOUBLE ? DOUBLED : SINGLE;
    }

    /** The state's own properties, name to value. Empty for a state with none. */
    static Map<String, String> propertiesOf(BlockState state) {
        // A TreeMap keeps properties sorted by name, which keeps the cache key independent of the
        // state's own order.
        Map<String, String> out = new java.util.TreeMap<>();
        state.getValues().forEach(each ->
                out.put(each.property().getName(), each.valueName()));
        return out;
    }

    /** A block's tags. */
    static Collection<String> tagsOf(net.minecraft.world.level.block.Block block) {
        return com.pelnolor.surface.SurfaceRegistry.tagsOf(block);
    }

    /** True when a looks entry of the loaded table names an inner layer. */
    public static boolean namesALayer() {
        return namesALayer(DataLoad.table());
    }

    /** {@link #namesALayer()} for a given table. */
    public static boolean namesALayer(DataTable table) {
        if (table == null) {
            return false;
        }
        try {
            for (DataTable.Facts facts : table.targets(com.pelnolor.data.DataKind.LOOKS).values()) {
                if (facts.value("innerLayer") != null) {
                    return true;
                }
            }
            return false;
        } catch (RuntimeException unexpected) {
            return false;
        }
    }

    /**
     * Which picture a stage shows. Stages and pictures both run earliest to
     * latest; the first stage shows the first picture.
     *
     * @param stage the current stage, clamped to 0 .. {@code stageCount}-1
     * @param stageCount the number of stages
     * @param pictures the number of pictures
     * @return the picture index, 0 .. {@code pictures}-1
     */
    public static int stagePicture(int stage, int stageCount, int pictures) {
        // A single stage or picture always shows index 0, and this also keeps spans from being
        // zero below. Zero or negative counts also return 0.
        if (pictures <= 1 || stageCount <= 1) {
            return 0;
        }
        // Out-of-range stages are pinned to the first or last stage rather than rejected.
        int at = Math.max(0, Math.min(stage, stageCount - 1));
        if (pictures > stageCount) {
            // More pictures than stages: spread the stages from the first picture to
            // the last, rounding to the nearest picture in integer halves.
            long spans = stageCount - 1;
            // Doubled throughout so that adding spans rounds half up without floating point, and
            // long keeps the products from overflowing. With 3 stages and 5 pictures, spans is 2:
            // stage 0 gives 2/4 = 0, stage 1 gives 10/4 = 2, stage 2 gives 18/4 = 4, so the ends
            // land on the first and last pictures.
            return (int) (((long) at * (pictures - 1) * 2 + spans) / (2 * spans));
        }
        // No more pictures than stages: deal the pictures evenly down the stages.
        return Math.min(pictures - 1, (int) ((long) at * pictures / stageCount));
    }

    /** A hash of the table's looks entries, for change detection; 0 when unreadable. */
    public static int signature(DataTable table) {
        if (table == null) {
            return 0;
        }
        try {
            // Depends on the text form of the looks entries, so equal text gives an equal
            // signature.
            return table.targets(com.pelnolor.data.DataKind.LOOKS).toString().hashCode();
        } catch (RuntimeException unexpected) {
            return 0;
        }
    }
}
