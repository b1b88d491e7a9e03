// Stand-in for the game's PalettedContainerFactory: packs a section's 4096 block states into its saved palette and data, and back.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class PalettedContainerFactory {
    /** The states' ids, x fastest, then z, then y, from a section's {@code block_states}; unknown names read as air. */
    public int[] unpack(CompoundTag blockStates) {
        ListTag palette = blockStates.getListOrEmpty("palette");
        int[] ids = new int[palette.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Block.getId(stateOf(palette.getCompoundOrEmpty(i)));
        }
        int[] states = new int[4096];
        long[] data = blockStates.getLongArray("data").orElse(null);
        if (ids.length <= 1 || data == null) {
            Arrays.fill(states, ids.length == 0 ? 0 : ids[0]);
            return states;
        }
        int bits = bitsFor(ids.length);
        int perLong = 64 / bits;
        long mask = (1L << bits) - 1L;
        for (int i = 0; i < 4096 && i / perLong < data.length; i++) {
            int index = (int) (data[i / perLong] >>> (i % perLong * bits) & mask);
            states[i] = index < ids.length ? ids[index] : 0;
        }
        return states;
    }

    /** A section's {@code block_states}: the palette of names, and the indices packed into longs that no index straddles. */
    public CompoundTag pack(int[] states) {
        Map<Integer, Integer> indices = new LinkedHashMap<>();
        ListTag palette = new ListTag();
        int[] index = new int[states.length];
        for (int i = 0; i < states.length; i++) {
            Integer at = indices.get(states[i]);
            if (at == null) {
                at = indices.size();
                indices.put(states[i], at);
                BlockState state = Block.stateById(states[i]);
                CompoundTag entry = new CompoundTag();
                entry.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
                CompoundTag properties = new CompoundTag();
                state.getValues().forEach(value -> properties.putString(value.property().getName(), value.valueName()));
                if (!properties.isEmpty()) {
                    entry.put("Properties", properties);
                }
                palette.add(entry);
            }
            index[i] = at;
        }
        CompoundTag out = new CompoundTag();
        out.put("palette", palette);
        if (palette.size() > 1) {
            int bits = bitsFor(palette.size());
            int perLong = 64 / bits;
            long[] data = new long[(states.length + perLong - 1) / perLong];
            for (int i = 0; i < states.length; i++) {
                data[i / perLong] |= (long) index[i] << (i % perLong * bits);
            }
            out.putLongArray("data", data);
        }
        return out;
    }

    /** The state a palette entry names: its block with the saved properties, or the block's default when they match none. */
    private static BlockState stateOf(CompoundTag entry) {
        Identifier name = Identifier.tryParse(entry.getStringOr("Name", ""));
        Block block = name == null ? null : BuiltInRegistries.BLOCK.getValue(name);
        if (block == null) {
            return Blocks.AIR.defaultBlockState();
        }
        CompoundTag saved = entry.getCompoundOrEmpty("Properties");
        for (BlockState state : block.getStateDefinition().getPossibleStates()) {
            if (state.getValues().allMatch(value -> value.valueName().equals(saved.getStringOr(value.property().getName(), null)))) {
                return state;
            }
        }
        return block.defaultBlockState();
    }

    /** At least four bits, and as many as the palette needs. */
    private static int bitsFor(int paletteSize) {
        return Math.max(4, 32 - Integer.numberOfLeadingZeros(paletteSize - 1));
    }
}
