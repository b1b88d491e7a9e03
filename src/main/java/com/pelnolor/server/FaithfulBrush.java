package com.pelnolor.server;

import com.pelnolor.config.FaithfulProfile;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.erosion.ErosionEngine;
import com.pelnolor.surface.SurfaceFamily;
import com.pelnolor.surface.SurfaceRegistry;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Brushing an eroded square restores it by one stage on every second stroke, at the
 * cost of one point of the brush's durability.
 */
public final class FaithfulBrush {

    /** Strokes needed for one restored stage. */
    public static final int STROKES = 2;

    /** How far the brush reaches, in blocks. */
    public static final double REACH = 4.5;

    /** Strokes per player since their last restored stage. */
    private static final Map<Object, Integer> COUNTS = new WeakHashMap<>();

    private FaithfulBrush() {}

    /**
     * True on the ticks where the brush strokes: the fifth of every ten ticks of use.
     * {@code remaining} is the ticks of use remaining.
     */
    public static boolean strokes(int useDuration, int remaining) {
        if (remaining < 0) return false;
        // Take useDuration 200. Remaining 196 gives elapsed 5, a stroke, and remaining 186 gives
        // elapsed 15, the next stroke.
        int elapsed = useDuration - remaining + 1; // 1 on the tick the brush goes down
        return elapsed % 10 == 5;
    }

    // Counts one stroke for the player; true on every second one, which resets the count.
    static boolean counts(Object player) {
        // The counts are weakly keyed by the player object and shared across levels. Strokes on
        // different squares add to the same count.
        Integer held = COUNTS.get(player);
        int now = (held == null ? 0 : held) + 1;
        if (now >= STROKES) {
            // The entry is removed on reset, so a missing entry and a zero count are the same.
            COUNTS.remove(player);
            return true;
        }
        COUNTS.put(player, now);
        return false;
    }

    /** Forgets every player's count. */
    public static void forgetAll() { COUNTS.clear(); }

    /**
     * True when a stroke restored a stage of the brushed square.
     */
    public static boolean used(Level level, LivingEntity user, ItemStack brush, int useDuration, int remaining) {
        if (level == null || level.isClientSide() || !TrmtConfig.enabled) return false;
        if (!(user instanceof Player) || brush == null) return false;
        if (!FaithfulBrush.strokes(useDuration, remaining)) return false;

        Vec3 eye = user.getEyePosition();
        Vec3 reach = eye.add(user.getViewVector(1.0F).scale(REACH));
        // OUTLINE shapes with fluids ignored let the ray reach a block under water.
        BlockHitResult hit = level.clip(new ClipContext(eye, reach, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, user));
        if (hit == null || hit.getType() != HitResult.Type.BLOCK) return false;

        BlockPos pos = hit.getBlockPos();
        BlockState ground = level.getBlockState(pos);
        if (!FaithfulProfile.brushes(SurfaceRegistry.familyOf(ground))) return false;

        ErosionEngine engine = ErosionEngine.get();
        // Squares that cannot be restored are checked before counting, so they never advance a
        // player's count.
        if (!engine.restorable(level, pos.getX(), pos.getY(), pos.getZ())) return false;
        // Only every second stroke goes on to restore.
        if (!counts(user)) return false;

        // A failed restore here has already reset the count, and it costs no durability.
        if (!engine.restoreOneStage(level, pos.getX(), pos.getY(), pos.getZ(), true, true)) return false;
        brush.hurtAndBreak(1, user, user.getUsedItemHand().asEquipmentSlot());

        if (level instanceof ServerLevel server) {
            Vec3 at = hit.getLocation();
            // The particles use the state read before the restore, so they show the eroded block.
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                    at.x, at.y, at.z, 8, 0.2, 0.05, 0.2, 0.0);
        }
        return true;
    }
}
