package com.pelnolor.client.gui;

import com.pelnolor.Trmt;
import com.pelnolor.config.MobNames;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * What the mobs list shows beside a cell: the mob's own model, spinning where it stands, when one could
 * be built; otherwise its spawn egg; otherwise the generic drawing of a mob's egg; and nothing at all
 * only when the cell is no mob on this version.
 *
 * <p>The model is built fresh from its entity type and never added to the world; the models are kept,
 * one per kind, and dropped the moment the world changes. A type that fails to build a model, or a
 * renderer that throws while drawing, is noticed once, so neither is retried each frame, and that cell
 * draws its egg instead.</p>
 */
public final class MobPictures {

    /** What stands in for a mob's egg when the registries offer nothing for the cell. */
    static final Identifier GENERIC = Identifier.fromNamespaceAndPath("pelnolor", "textures/gui/mob_egg.png");

    /** Full brightness, so a model drawn in the GUI does not darken with the world lighting around it. */
    private static final int FULL_LIGHT = 0xF000F0;

    /** One shared model a kind, or null when the kind built no living model; dropped when the world changes. */
    private static final Map<EntityType<?>, LivingEntity> MADE = new HashMap<>();

    /** Every model built gets its own id, counting down from far below any world id. */
    private static final AtomicInteger PICTURE_IDS = new AtomicInteger(-1_000_000);

    /** The kinds whose model could not be built or could not be drawn, so neither is retried per frame. */
    private static final Set<EntityType<?>> BROKEN = new HashSet<>();

    /** The world the models were built in: a world change drops the models, for they belong to it. */
    private static Level madeIn;

    /** The registered mob names, read once per registry size. */
    private static List<String> registered;

    /** The registry size {@link #registered} was read at, so a registry that changes size re-reads the names. */
    private static int registeredFrom = -1;

    /** How long the most recent model build took. */
    static long madeNanos;

    private MobPictures() {
    }

    /** The registered mob names, re-read only when the registry's size changes. */
    static List<String> registered() {
        // The registry's size is the only change noticed; a change that keeps the size keeps the
        // old names.
        int size = BuiltInRegistries.ENTITY_TYPE.size();
        if (registered == null || size != registeredFrom) {
            registered = MobNames.registered();
            registeredFrom = size;
        }
        return registered;
    }

    /** The kind a list line names in this world: the first of its names that is registered, else none. */
    static EntityType<?> typeOf(String line) {
        for (String name : ConfigLayout.mobNames(line)) {
            Identifier at = Identifier.tryParse(name);
            if (at == null) {
                continue;
            }
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(at).orElse(null);
            if (type != null) {
                return type;
            }
        }
        return null;
    }

    /** The list line's picture at ({@code x}, {@code y}): the mob's model, else its spawn egg, else the
     *  generic egg; nothing for a cell naming no mob this version knows. */
    public static void draw(GuiGraphicsExtractor graphics, String line, int x, int y) {
        EntityType<?> type = typeOf(line);
        LivingEntity mob = type == null ? null : modelOf(type);
        // The egg is looked up only when no model exists, so the MOB case below must look it up
        // again itself.
        ItemStack egg = mob == null ? ConfigIcons.resolve(ConfigLayout.Icons.MOB, line) : ItemStack.EMPTY;
        MobRows.Picture picture = MobRows.picture(line, registered(), mob != null, !egg.isEmpty());
        switch (picture) {
            case MOB:
                if (drawMob(graphics, type, mob, x, y)) {
                    return;
                }
                // The egg was left empty because a model existed. Drawing that model has just
                // failed, so the egg is resolved now.
                ItemStack fallback = ConfigIcons.resolve(ConfigLayout.Icons.MOB, line);
                if (!fallback.isEmpty()) {
                    WearIcons.drawIcon(graphics, "egg:" + line, fallback, x, y);
                } else {
                    drawGeneric(graphics, x, y);
                }
                return;
            case EGG:
                WearIcons.drawIcon(graphics, "egg:" + line, egg, x, y);
                return;
            case GENERIC:
                drawGeneric(graphics, x, y);
                return;
            case NONE:
            default:
                return;
        }
    }

    /** The shared model of {@code type}, building it now, or null while it cannot be built of this world. */
    private static LivingEntity modelOf(EntityType<?> type) {
        Minecraft client = Minecraft.getInstance();
        Level level = client == null ? null : client.level;
        if (level == null) {
            return null;
        }
        // Only the models are dropped here. BROKEN is kept, so a kind that failed once draws its
        // egg in the next world too.
        if (level != madeIn) {
            MADE.clear();
            madeIn = level;
        }
        if (BROKEN.contains(type)) {
            return null;
        }
        // This uses containsKey rather than a null check, because a stored null marks a kind that
        // built no living model, and that kind must not be built again.
        if (MADE.containsKey(type)) {
            return MADE.get(type);
        }
        LivingEntity made = null;
        long started = System.nanoTime();
        try {
            // The entity is only created, never added to the level.
            Entity entity = type.create(level, new EntitySpawnRequest(EntitySpawnReason.LOAD, true));
            if (entity != null) {
                // The first model gets id -1,000,001, and each later one is one lower.
                entity.setId(PICTURE_IDS.decrementAndGet());
            }
            if (entity instanceof LivingEntity) {
                made = (LivingEntity) entity;
            }
        } catch (Throwable unmade) {
            // A type this world cannot build a model for draws its egg from every cell from then on.
            Trmt.LOG.warn("The mobs list could not make a {} to draw, so it draws its egg: {}", type,
                    unmade.toString());
            BROKEN.add(type);
            return null;
        } finally {
            // This runs in finally, so a failed build still records its time.
            madeNanos = System.nanoTime() - started;
        }
        // Keeps the cache from growing without bound.
        if (MADE.size() > 256) {
            MADE.clear();
        }
        // A null build is remembered too, so it is never asked again.
        MADE.put(type, made);
        return made;
    }

    /** Draws {@code mob} at ({@code x}, {@code y}) within the cell's 16 pixels, true on success. */
    private static boolean drawMob(GuiGraphicsExtractor graphics, EntityType<?> type, LivingEntity mob,
            int x, int y) {
        try {
            float size = Math.max(mob.getBbHeight(), mob.getBbWidth());
            // The larger of height and width is fitted to 15 pixels, with the scale kept from 1 to
            // 16. For example, a 2-block-tall mob draws at 7.5. The 0.1 floor keeps a zero-sized
            // box from dividing by zero.
            float scale = Math.max(1.0F, Math.min(16.0F, 15.0F / Math.max(0.1F, size)));
            turned(graphics, x + 8, y + 8, scale, MobRows.turn(System.currentTimeMillis()), mob);
            return true;
        } catch (Throwable hostileRenderer) {
            Trmt.LOG.warn("The mobs list could not draw a {}, so it draws its egg: {}", type,
                    hostileRenderer.toString());
            BROKEN.add(type);
            // The model is forgotten as well as marked, so the next frame goes straight to the
            // egg.
            MADE.remove(type);
            return false;
        }
    }

    /** Draws {@code mob} turned {@code angle} degrees about the up axis, centred at ({@code x}, {@code y}) at
     *  {@code scale}. Body, head and pitch are set to the shown heading for the draw and restored after. */
    private static void turned(GuiGraphicsExtractor graphics, int x, int y, float scale, float angle,
            LivingEntity mob) {
        // The model is shared by every cell of its kind, so each angle it holds is saved here and
        // put back in finally, even when drawing throws.
        float body = mob.yBodyRot;
        float bodyBefore = mob.yBodyRotO;
        float yaw = mob.getYRot();
        float yawBefore = mob.yRotO;
        float pitch = mob.getXRot();
        float pitchBefore = mob.xRotO;
        float headBefore = mob.yHeadRotO;
        float head = mob.yHeadRot;
        mob.yBodyRot = 180.0F + angle;
        // Each previous-tick angle is set equal to the current one, so interpolating at any
        // partial tick lands on the same heading.
        mob.yBodyRotO = mob.yBodyRot;
        mob.setYRot(180.0F + angle);
        mob.yRotO = mob.getYRot();
        mob.setXRot(0.0F);
        mob.xRotO = 0.0F;
        mob.yHeadRot = mob.getYRot();
        mob.yHeadRotO = mob.getYRot();
        // This half turn about Z turns the model upright, because the GUI's y axis points down.
        Quaternionf upright = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf look = new Quaternionf();
        upright.mul(look);
        try {
            EntityRenderState state = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(mob)
                    .createRenderState(mob, 1.0F);
            state.lightCoords = FULL_LIGHT;
            // No shadow and no outline in the GUI.
            state.shadowPieces.clear();
            state.outlineColor = 0;
            // The model is lifted by half its height, so its middle sits at the cell's centre.
            graphics.entity(state, scale, new Vector3f(0.0F, mob.getBbHeight() / 2.0F, 0.0F), upright, look,
                    x - 8, y - 8, x + 8, y + 8);
        } finally {
            mob.yBodyRot = body;
            mob.yBodyRotO = bodyBefore;
            mob.setYRot(yaw);
            mob.yRotO = yawBefore;
            mob.setXRot(pitch);
            mob.xRotO = pitchBefore;
            mob.yHeadRotO = headBefore;
            mob.yHeadRot = head;
        }
    }

    /** The generic drawing of a mob's egg. */
    static void drawGenericEgg(GuiGraphicsExtractor graphics, int x, int y) {
        drawGeneric(graphics, x, y);
    }

    private static void drawGeneric(GuiGraphicsExtractor graphics, int x, int y) {
        WornPathArt.picture(graphics, GENERIC, x, y, 16);
    }
}
