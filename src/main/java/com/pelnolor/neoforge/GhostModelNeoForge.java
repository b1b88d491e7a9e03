package com.pelnolor.neoforge;

import com.pelnolor.Client;
import com.pelnolor.Trmt;
import com.pelnolor.apiload.ApiDraw;
import com.pelnolor.block.BlockGhost;
import com.pelnolor.client.model.GhostDust;
import com.pelnolor.client.model.GhostQuads;
import com.pelnolor.erosion.Rotations;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.model.DynamicBlockStateModel;

/**
 * The ghost block's model on NeoForge: draws the worn square for the position it is asked about, and falls back to
 * the plain model when it is not told which square that is.
 */
public class GhostModelNeoForge implements DynamicBlockStateModel
{
    private final BlockStateModel fallback;

    public GhostModelNeoForge(BlockStateModel fallback)
    {
        this.fallback = fallback;
    }

    @Override
    public Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random)
    {
        Inputs inputs = inputs(level, pos);
        // With no square known, the fallback's own key is returned, so the square caches exactly
        // like the plain model.
        if (inputs == null) return fallback.createGeometryKey(level, pos, state, random);
        // While the API draws, no geometry key is given for this square.
        if (ApiDraw.draws()) return null;
        // The record itself is the key. Records compare by their components, so squares whose
        // inputs all match share geometry.
        return inputs;
    }

    @Override
    public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, List<BlockStateModelPart> parts)
    {
        Inputs inputs = inputs(level, pos);
        if (inputs == null)
        {
            fallback.collectParts(level, pos, state, random, parts);
            return;
        }
        // Without a level and position from the caller, the seat filled by the mixin is used instead.
        boolean unseen = level == null || level == BlockAndTintGetter.EMPTY || pos == null;
        // The game turn read in inputs() is set back before the part is built from it.
        GhostQuads.gameTurnHere(inputs.gameTurn);
        parts.add(GhostQuads.part(unseen ? GhostSeat.level() : level, unseen ? GhostSeat.pos() : pos,
                inputs.record, inputs.origin, inputs.outline, inputs.rotation, inputs.fringeTurn,
                inputs.snowed, inputs.boxes, fallback.particleMaterial().sprite()));
    }

    /** The one place this model reads its seat, so the two answers cannot read it apart. */
    private static Inputs inputs(BlockAndTintGetter level, BlockPos pos)
    {
        if (level == null || level == BlockAndTintGetter.EMPTY || pos == null)
        {
            level = GhostSeat.level();
            pos = GhostSeat.pos();
        }
        // Every ask is counted, including those that end up with no seat, so the warning can tell
        // whether any ask ever had one.
        countSeat(level != null && pos != null);
        if (level == null || pos == null) return null;
        short record = Client.ghostRecordAt(level, pos.getX(), pos.getY(), pos.getZ());
        int origin = Client.ghostOriginAt(pos.getX(), pos.getY(), pos.getZ());
        int outline = BlockGhost.outlineAt(level, pos, origin);
        int rotation = GhostQuads.rotationAt(level, pos, record, origin);
        // The fringe turn depends only on the column.
        int fringeTurn = Rotations.forPosition(pos.getX(), pos.getZ());
        boolean snowed = BlockGhost.snowedAt(level, pos);
        List<net.minecraft.world.phys.AABB> boxes = BlockGhost.stairBoxesAt(level, pos, origin);
        // The boxes are copied so the key does not share the list it was read from. A null list
        // stays null.
        return new Inputs(record, origin, outline, rotation, GhostQuads.gameTurnHere(),
                fringeTurn, snowed, boxes == null ? null : new ArrayList<>(boxes));
    }

    /** The square as the model sees it. */
    private record Inputs(short record, int origin, int outline, int rotation, int gameTurn,
        int fringeTurn, boolean snowed, List<net.minecraft.world.phys.AABB> boxes)
    {
    }

    /**
     * Counts the asks for quads and how many of them knew their square, to warn once when none ever did.
     */
    private static final AtomicLong ASKED = new AtomicLong();
    private static final AtomicLong WITH_SEAT = new AtomicLong();
    private static boolean warned;

    private static void countSeat(boolean seated)
    {
        long total = ASKED.incrementAndGet();
        if (seated) WITH_SEAT.incrementAndGet();
        // This warns at most once, only after 200 asks, and only if not one ask had a seat. For
        // example, 199 unseated asks stay quiet, and a single seated ask silences the warning for
        // good.
        if (warned || total < 200 || WITH_SEAT.get() > 0) return;
        warned = true;
        Trmt.error("The ghost model has been asked for quads {} times and not once was it told which square it is "
            + "drawing, by either of the two ways it can be: the level and position NeoForge's collectParts hands a "
            + "model, which any NeoForge-aware renderer passes, or the seat a mixin on ModelBlockRenderer.tesselateBlock "
            + "fills on vanilla's path. A renderer that does neither leaves every worn square drawn as plain ground - no "
            + "wear anywhere, though not the hole in the world this used to be. See GhostModelNeoForge and MixinBlockRenderDispatcher.", total);
    }

    /**
     * The dust variant of the fallback's particle sprite, keeping its translucency.
     */
    @Deprecated
    @SuppressWarnings("removal")
    @Override
    public Material.Baked particleMaterial()
    {
        Material.Baked plain = fallback.particleMaterial();
        // Only the sprite changes; the fallback's forced translucency is kept.
        return new Material.Baked(GhostDust.sprite(plain.sprite()), plain.forceTranslucent());
    }

    /** The positioned form; it does not vary by where the square is. */
    @Override
    public Material.Baked particleMaterial(BlockAndTintGetter level, BlockPos pos, BlockState state)
    {
        return particleMaterial();
    }

    @Deprecated
    @SuppressWarnings("removal")
    @Override
    public int materialFlags()
    {
        // The unpositioned flags are the fallback's, unchanged.
        return fallback.materialFlags();
    }

    /**
     * The positioned flags, read out of the parts this model collects for the square.
     */
    @Override
    public int materialFlags(BlockAndTintGetter level, BlockPos pos, BlockState state)
    {
        List<BlockStateModelPart> parts = new ArrayList<>(1);
        // The fixed seed makes the same square give the same flags on every call. Going through
        // collectParts means an unknown square reads the fallback's parts.
        collectParts(level, pos, state, RandomSource.create(42L), parts);
        int flags = 0;
        for (BlockStateModelPart part : parts)
        {
            flags |= part.materialFlags();
        }
        return flags;
    }
}
