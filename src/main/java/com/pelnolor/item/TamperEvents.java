package com.pelnolor.item;

import com.pelnolor.config.TrmtConfig;
import com.pelnolor.erosion.ChunkErosionData;
import com.pelnolor.erosion.ErosionEngine;
import com.pelnolor.erosion.ErosionEntry;
import com.pelnolor.erosion.ErosionKey;
import com.pelnolor.erosion.ErosionStore;
import com.pelnolor.surface.SurfaceRegistry;
import com.pelnolor.util.Worlds;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * What a tamper does to worn ground, on the server. A left click on a block mends the square a
 * stage; sneaking, it patches the square instead, or takes the patch off again: a patched square
 * neither wears nor heals. A swing in the air does the same to the square underfoot. The chunk
 * tamper mends a stage of every worn square in the chunks around instead, nearest chunks first.
 * Between two uses a player's tamper rests {@code general.tamperCooldownTicks} ticks.
 */
public final class TamperEvents {

    private static final TamperEvents INSTANCE = new TamperEvents();

    /** The game tick each player's tamper last worked; held weakly, so it goes with the player. */
    private final Map<Player, Long> used = new WeakHashMap<>();

    private TamperEvents() {
    }

    public static TamperEvents get() {
        return INSTANCE;
    }

    public static boolean holdsTamper(ItemStack stack) {
        return stack != null && stack.getItem() instanceof ModItems.Tamper;
    }

    /**
     * A left click on a block with a tamper, on either side: the client only passes it on, and on
     * the server a rested tamper works on the block clicked.
     */
    public void leftClicked(Level level, Player player, int x, int y, int z, ItemStack stack) {
        if (level == null || level.isClientSide() || !holdsTamper(stack) || !rested(player, level.getGameTime())) {
            return;
        }
        tamp((ModItems.Tamper) stack.getItem(), level, x, y, z, player.isShiftKeyDown());
    }

    /** Whether the player's tamper has rested since its last use; when it has, this swing is its use. */
    public boolean airOffCooldown(ServerPlayer player) {
        return player != null && rested(player, player.level().getGameTime());
    }

    /** A swing: the tamper works on the ground the player stands on, the block under the feet or sunk ground the feet are in. */
    void swung(ModItems.Tamper tamper, Level level, int x, int y, int z, boolean sneaking) {
        int ground = SurfaceRegistry.chainOf(Worlds.stateAt(level, x, y, z)).base != null ? y : y - 1;
        tamp(tamper, level, x, ground, z, sneaking);
    }

    private static void tamp(ModItems.Tamper tamper, Level level, int x, int y, int z, boolean sneaking) {
        ErosionEngine engine = ErosionEngine.get();
        if (tamper.chunks) {
            mendChunks(level, x >> 4, z >> 4,
                    sneaking ? TrmtConfig.chunkTamperMaxReach : Math.min(TrmtConfig.chunkTamperDefaultReach,
                            TrmtConfig.chunkTamperMaxReach));
        } else if (sneaking) {
            ErosionEntry entry = ErosionStore.get().getEntry(level, x, y, z);
            engine.setFrozen(level, x, y, z, entry == null || !entry.isFrozen());
        } else {
            engine.restoreOneStage(level, x, y, z, false, true);
        }
    }

    /**
     * Mends a stage of each worn square in the loaded chunks within reach of a chunk, ring by ring
     * outward, until {@code general.chunkTamperMaxSteps} stages are mended.
     */
    private static void mendChunks(Level level, int cx, int cz, int reach) {
        ErosionStore store = ErosionStore.get();
        int index = store.indexOf(level);
        int left = TrmtConfig.chunkTamperMaxSteps;
        for (int ring = 0; ring <= reach; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    int x = cx + dx;
                    int z = cz + dz;
                    ChunkErosionData data = Math.max(Math.abs(dx), Math.abs(dz)) != ring
                            || !Worlds.chunkLoaded(level, x, z) ? null : store.getChunk(index, x, z);
                    for (int key : data == null ? new int[0] : data.keys()) {
                        if (left <= 0) {
                            return;
                        }
                        if (ErosionEngine.get().restoreOneStage(level, x << 4 | ErosionKey.localX(key), ErosionKey.y(key),
                                z << 4 | ErosionKey.localZ(key), false, true)) {
                            left--;
                        }
                    }
                }
            }
        }
    }

    /** Whether a player's tamper may work now; when it may, its rest starts again. */
    private synchronized boolean rested(Player player, long now) {
        Long last = used.get(player);
        if (last != null && now >= last && now - last < TrmtConfig.tamperCooldownTicks) {
            return false;
        }
        used.put(player, now);
        return true;
    }
}
