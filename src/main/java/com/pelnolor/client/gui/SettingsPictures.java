package com.pelnolor.client.gui;

import com.pelnolor.client.settings.ListLine;
import com.pelnolor.client.settings.NameStatus;
import com.pelnolor.client.settings.PictureBudget;
import com.pelnolor.client.settings.Slicer;
import com.pelnolor.client.texture.WearPatterns;
import com.pelnolor.server.ReinforceCost;
import com.pelnolor.surface.SurfaceFamily;
import com.pelnolor.util.OldNames;
import com.pelnolor.util.OreNames;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Util;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Pictures and shown names for the settings list rows and the pickers.
 */
public final class SettingsPictures {

    private SettingsPictures() {}

    /** The budget for item pictures. */
    static final PictureBudget ITEMS = new PictureBudget(24);

    /** The budget for mob pictures. */
    static final PictureBudget MOBS = new PictureBudget(4);

    /** The shared slice of time a frame may spend, 4 ms. */
    static final Slicer SLICE = new Slicer(4_000_000L, System::nanoTime);

    /** Time spent making mob pictures this frame, for the query diagnostics. */
    static long mobNanos;
    /** The slowest single mob picture this frame, its time and how it was spent. */
    static long slowestMobNanos, slowestMobMadeNanos;
    /** The key of the slowest mob picture drawn this frame. */
    static String slowestMob;
    /** Time spent gathering picker entries this frame, gated by the slice. */
    static long gatherNanos;

    /** How much time first-time mob pictures may take a frame. */
    static final long FIRST_MOB_ROOM_NANOS = 5_000_000L;
    /**
     * First-time mob picture time this frame, compared against FIRST_MOB_ROOM_NANOS. It is reset
     * in frame().
     */
    static long firstMobNanos;
    /**
     * True when a gathering step ran this frame and reported work. It holds back untried mob
     * pictures so gathering and first pictures do not share one frame.
     */
    static boolean gathered;

    /** True while any picker gathering still has work left. */
    static boolean gathering() {
        // Any unfinished gathering counts, even one whose picker is closed, because GATHERED is
        // never emptied.
        for (PickerList.Gathering one : GATHERED.values()) if (!one.finished()) return true;
        return false;
    }

    /** The picker's entries per kind, gathered across frames and kept between calls. */
    private static final Map<PickerList.Kind, PickerList.Gathering> GATHERED =
            new java.util.EnumMap<>(PickerList.Kind.class);

    /** Per kind, whether its gathering was built from a loaded world's sources. */
    private static final Map<PickerList.Kind, Boolean> GATHERED_IN_WORLD =
            new java.util.EnumMap<>(PickerList.Kind.class);

    /** A fluid's still sprite, or null. */
    static net.minecraft.client.renderer.texture.TextureAtlasSprite stillSprite(net.minecraft.world.level.material.Fluid fluid) {
        net.minecraft.client.renderer.block.FluidModel model = fluidModel(fluid);
        return model != null && model.stillMaterial() != null ? model.stillMaterial().sprite() : null;
    }

    private static net.minecraft.client.renderer.block.FluidModel fluidModel(net.minecraft.world.level.material.Fluid fluid) {
        return net.minecraft.client.Minecraft.getInstance().getModelManager().getFluidStateModelSet().get(fluid.defaultFluidState());
    }

    /** Time spent starting the last new gathering. */
    static long startNanos;

    /**
     * Call once a frame, before any draw or entries() call. It resets the budgets, the slice and
     * the diagnostics, then spends what slice is left stepping unfinished gatherings.
     */
    static void frame() {
        ITEMS.frame();
        MOBS.frame();
        SLICE.frame();
        mobNanos = slowestMobNanos = slowestMobMadeNanos = 0;
        slowestMob = null;
        gatherNanos = 0;
        firstMobNanos = 0;
        gathered = false;
        // The art composer's per-frame timer is reset here too, so its figure covers one frame.
        WornPathArt.composeNanos = 0;
        long started = System.nanoTime();
        for (PickerList.Gathering gathering : GATHERED.values()) {
            // The shared slice is checked before each gathering, so once the 4 ms are spent the
            // remaining gatherings wait for the next frame.
            if (gathering.finished() || !SLICE.more()) continue;
            // This holds the result of the last step taken this frame. It is overwritten for each
            // gathering stepped here, and again by any entries() call.
            gathered = gathering.step(SLICE);
        }
        gatherNanos += System.nanoTime() - started;
    }

    /** An item picture, keyed by the item so it is built once, not once a cell. */
    static final class Stack {
        final ItemStack stack;
        final String key;
        Stack(ItemStack stack) {
            this.stack = stack;
            this.key = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        }
        /**
         * Equality and hash go by the registry key alone. Two Stacks of the same item with
         * different stack data are equal, which lets the budget and any map treat them as one
         * picture.
         */
        @Override public boolean equals(Object other) {
            return other instanceof Stack && ((Stack) other).key.equals(key);
        }
        @Override public int hashCode() { return key.hashCode(); }
    }

    /** A block drawn by its particle sprite. */
    static final class Face {
        final Block block;
        Face(Block block) { this.block = block; }
    }

    /** A block-atlas sprite, by its texture name. */
    static final class Sprite {
        final String name;
        Sprite(String name) { this.name = name; }
    }

    /** A fluid, drawn as its bucket or else its tinted still sprite. */
    static final class FluidPicture {
        final String name;
        FluidPicture(String name) { this.name = name; }
    }

    /** A mob, by its list line, or any mob. */
    static final class Mob {
        final String line;
        final boolean any;
        Mob(String line, boolean any) {
            this.line = line;
            this.any = any;
        }
    }

    /** A picture that cycles through several, one per second. */
    static final class Cycle {
        final List<Object> pictures;
        Cycle(List<Object> pictures) { this.pictures = pictures; }
    }

    /** True when {@link #draw} knows the ref's kind. */
    static boolean draws(Object ref) {
        return ref instanceof Stack || ref instanceof Face || ref instanceof Sprite || ref instanceof FluidPicture
                || ref instanceof Mob || ref instanceof Cycle;
    }

    /**
     * This draws a 16 by 16 picture at x, y. Null or unknown refs draw nothing, and any throw,
     * Errors included, leaves the cell blank.
     */
    static void draw(GuiGraphicsExtractor graphics, Object ref, int x, int y) {
        try {
            if (ref instanceof Cycle) {
                List<Object> all = ((Cycle) ref).pictures;
                if (!all.isEmpty()) {
                    // One picture per whole second of wall-clock time. With 3 pictures, at 7 s
                    // past the epoch second count the index is 7 % 3 = 1. The chosen picture is
                    // drawn recursively, so it passes through the same gates as a direct ref.
                    draw(graphics, all.get((int) ((System.currentTimeMillis() / 1000) % all.size())), x, y);
                }
            } else if (ref instanceof Stack) {
                Stack stack = (Stack) ref;
                // A key the item budget refuses is skipped this frame, leaving the cell blank.
                if (!ITEMS.mayTry(stack.key)) return;
                WearIcons.drawIcon(graphics, stack.key, stack.stack, x, y);
                // The key is reported failed or fine after every attempt, so the budget learns
                // which items break.
                if (WearIcons.broken(stack.key)) ITEMS.failed(stack.key); else ITEMS.fine(stack.key);
            } else if (ref instanceof Face) {
                // The particle sprite of the default state stands for the whole block.
                net.minecraft.client.renderer.texture.TextureAtlasSprite sprite = Minecraft.getInstance()
                        .getModelManager().getBlockStateModelSet()
                        .getParticleMaterial(((Face) ref).block.defaultBlockState()).sprite();
                sprite(graphics, sprite, x, y);
            } else if (ref instanceof Sprite) {
                net.minecraft.client.renderer.texture.TextureAtlasSprite sprite = atlasSprite(((Sprite) ref).name);
                if (sprite != null) sprite(graphics, sprite, x, y);
            } else if (ref instanceof FluidPicture) {
                net.minecraft.world.level.material.Fluid fluid = fluid(((FluidPicture) ref).name);
                if (fluid == null) return;
                // The fluid's bucket when it has one.
                Item bucket = fluid.getBucket();
                // Fluids without a bucket report Items.AIR, so both null and air mean no bucket.
                if (bucket != null && bucket != net.minecraft.world.item.Items.AIR) {
                    draw(graphics, new Stack(new ItemStack(bucket)), x, y);
                } else {
                    // No bucket: the tinted still sprite, unless it is the
                    // missing texture.
                    net.minecraft.client.renderer.texture.TextureAtlasSprite sprite = stillSprite(fluid);
                    // The missing texture counts as no sprite, leaving the cell blank instead of
                    // drawing the placeholder.
                    if (sprite != null && !net.minecraft.client.renderer.texture.MissingTextureAtlasSprite
                            .getLocation().equals(sprite.contents().name())) {
                        sprite(graphics, sprite, x, y, stillTint(fluid));
                    }
                }
            } else if (ref instanceof Mob) {
                Mob mob = (Mob) ref;
                if (mob.any) {
                    // The generic spawn egg stands for any mob.
                    MobPictures.drawGenericEgg(graphics, x, y);
                } else {
                    // The budget key is prefixed and lowercased with Locale.ROOT, so lines that
                    // differ only in case or surrounding spaces share one entry.
                    String key = "mob:" + MobRows.nameOf(mob.line).trim().toLowerCase(java.util.Locale.ROOT);
                    // This is read before mayTry and fine, so it reflects the key's state as the
                    // frame found it.
                    boolean first = MOBS.state(key) == PictureBudget.State.UNTRIED;
                    // A mob not tried yet waits while this frame's room for
                    // first pictures is spent or the pickers are gathering.
                    boolean onGap = firstMobNanos >= FIRST_MOB_ROOM_NANOS
                            || gathered || gathering();
                    if (first && onGap) return;
                    if (MOBS.mayTry(key)) {
                        long started = System.nanoTime();
                        // This is reset before the draw so that slowestMobMadeNanos holds only
                        // this picture's share, not a value left by an earlier one.
                        MobPictures.madeNanos = 0;
                        MobPictures.draw(graphics, mob.line, x, y);
                        long took = System.nanoTime() - started;
                        mobNanos += took;
                        if (first) firstMobNanos += took;
                        if (took > slowestMobNanos) {
                            slowestMobNanos = took;
                            slowestMobMadeNanos = MobPictures.madeNanos;
                            slowestMob = key;
                        }
                        // Reached only when MobPictures.draw returned. A throw jumps to the outer
                        // catch without marking the key fine.
                        MOBS.fine(key);
                    }
                }
            }
        } catch (Throwable ignored) {
            // A picture that will not draw is left blank rather than failing.
        }
    }

    /**
     * This throws when the block atlas is absent. Every caller sits inside a catch.
     */
    private static net.minecraft.client.renderer.texture.TextureAtlas atlas() {
        return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(net.minecraft.data.AtlasIds.BLOCKS);
    }

    /**
     * A block-atlas sprite by its texture name, or null where the atlas has
     * none but the missing texture.
     */
    static net.minecraft.client.renderer.texture.TextureAtlasSprite atlasSprite(String name) {
        net.minecraft.resources.Identifier at = spriteLocation(name);
        if (at == null) return null;
        net.minecraft.client.renderer.texture.TextureAtlasSprite sprite = atlas().getSprite(at);
        // The atlas answers unknown names with the missing texture rather than null, so the name
        // is compared to rule that case out.
        return sprite != null && !net.minecraft.client.renderer.texture.MissingTextureAtlasSprite
                .getLocation().equals(sprite.contents().name()) ? sprite : null;
    }

    /**
     * The atlas id of a block texture name: its texture file without the
     * {@code textures/} prefix and the {@code .png} suffix, or null when the
     * name cannot be made an id.
     */
    static net.minecraft.resources.Identifier spriteLocation(String name) {
        try {
            net.minecraft.resources.Identifier file = WearPatterns.blockTextureFile(name.trim());
            String path = file.getPath();
            // For example, "minecraft:textures/block/stone.png" becomes "minecraft:block/stone".
            // Each affix is removed only where present.
            if (path.startsWith("textures/")) path = path.substring("textures/".length());
            if (path.endsWith(".png")) path = path.substring(0, path.length() - ".png".length());
            return net.minecraft.resources.Identifier.fromNamespaceAndPath(file.getNamespace(), path);
        } catch (RuntimeException unnamable) {
            return null;
        }
    }

    private static void sprite(GuiGraphicsExtractor graphics, net.minecraft.client.renderer.texture.TextureAtlasSprite sprite,
            int x, int y) {
        if (sprite == null) return;
        // Always 16 by 16, whatever the sprite's own size.
        graphics.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, sprite, x, y, 16, 16);
    }

    private static void sprite(GuiGraphicsExtractor graphics, net.minecraft.client.renderer.texture.TextureAtlasSprite sprite,
            int x, int y, int tint) {
        if (sprite == null) return;
        graphics.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, sprite, x, y, 16, 16, tint);
    }

    /**
     * The ARGB a fluid's still sprite is drawn with, or white for the
     * untinted ones. In a world the tint is taken at the player's position.
     */
    static int stillTint(net.minecraft.world.level.material.Fluid fluid) {
        try {
            net.minecraft.client.renderer.block.FluidModel model = fluidModel(fluid);
            if (model == null || model.tintSource() == null) return 0xFFFFFFFF;
            net.minecraft.world.level.block.state.BlockState state = fluid.defaultFluidState().createLegacyBlock();
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            if (mc.level == null || mc.player == null)
                return 0xFF000000 | model.tintSource().color(state);
            // The tint is taken at the player's block position, so a biome-tinted fluid shows the
            // colour where the player stands.
            return 0xFF000000 | model.tintSource().colorInWorld(state, mc.level,
                    mc.player.blockPosition());
        } catch (Throwable hostile) {
            return 0xFFFFFFFF;
        }
    }

    /** A registered block by name, or null for unknown names and air. */
    private static Block registered(String name) {
        try {
            net.minecraft.resources.Identifier at =
                    net.minecraft.resources.Identifier.tryParse(name.trim().toLowerCase(java.util.Locale.ROOT));
            if (at == null) return null;
            Block block = BuiltInRegistries.BLOCK.getOptional(at).orElse(null);
            return block != null && block != net.minecraft.world.level.block.Blocks.AIR ? block : null;
        } catch (Throwable hostile) {
            return null;
        }
    }

    /**
     * A null id gives null. A throw from OldNames or the registry also gives null.
     */
    static Block block(String id, int meta) {
        if (id == null) return null;
        try {
            // The meta picks one of the id's old names through OldNames. Any throw from that
            // lookup gives null.
            return registered(OldNames.one(id.trim(), meta));
        } catch (Throwable hostile) {
            return null;
        }
    }

    /** True when the id, or any of its old names, is a registered block. */
    static boolean anyBlock(String id) {
        if (id == null) return false;
        try {
            // With meta -1, every name OldNames offers for the id is tried. The first registered
            // one settles it.
            for (String each : OldNames.orSelf(id.trim(), -1)) {
                if (registered(each) != null) return true;
            }
            return false;
        } catch (Throwable hostile) {
            return false;
        }
    }

    /**
     * The id is parsed as written, without lowercasing, so ids with characters Identifier rejects
     * give null.
     */
    static ItemStack item(String id) {
        if (id == null) return null;
        try {
            net.minecraft.resources.Identifier at = net.minecraft.resources.Identifier.tryParse(id.trim());
            if (at == null) return null;
            Item item = BuiltInRegistries.ITEM.getOptional(at).orElse(null);
            return item != null && item != net.minecraft.world.item.Items.AIR ? new ItemStack(item) : null;
        } catch (Throwable hostile) {
            return null;
        }
    }

    /**
     * The items in a tag, taken from {@code #namespace:name}. A tag the game
     * does not know is empty.
     */
    static List<Item> tagged(String line) {
        try {
            net.minecraft.resources.Identifier at =
                    net.minecraft.resources.Identifier.tryParse(line.trim().substring(1));
            if (at == null) return Collections.emptyList();
            List<Item> out = new ArrayList<>();
            for (net.minecraft.core.Holder<Item> held
                    : BuiltInRegistries.ITEM.getTagOrEmpty(
                            net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, at))) {
                out.add(held.value());
            }
            return out;
        } catch (Throwable notThere) {
            return Collections.emptyList();
        }
    }

    /** A registered fluid by name, or null for unknown names and the empty fluid. */
    static Fluid fluid(String name) {
        if (name == null || name.trim().isEmpty()) return null;
        try {
            Identifier at = Identifier.tryParse(name.trim());
            if (at == null) return null;
            Fluid fluid = BuiltInRegistries.FLUID.getOptional(at).orElse(null);
            return fluid != null && fluid != Fluids.EMPTY ? fluid : null;
        } catch (Throwable hostile) {
            return null;
        }
    }

    // --- Names for the query side --------------------------------------------

    /** The name checks the settings list asks of the running game. */
    static final NameStatus.Lookup LOOKUP = new NameStatus.Lookup() {
        @Override public boolean block(String id) {
            return anyBlock(id);
        }

        @Override public boolean item(String id, int meta) {
            if (id == null) return false;
            // A tag in an item position resolves when the tag has members.
            if (id.trim().startsWith("#")) return !tagged(id).isEmpty();
            return SettingsPictures.item(id) != null;
        }

        // Ore names are answered as tags. oreMembers counts them through OreNames.
        @Override public boolean oreIsTag() {
            return true;
        }

        @Override public boolean blockHasItem(String id, int meta) {
            Block block = SettingsPictures.block(id, meta);
            // A block whose item form is air has no item.
            try {
                return block != null && block.asItem() != net.minecraft.world.item.Items.AIR;
            } catch (Throwable hostile) {
                return false;
            }
        }

        @Override public boolean metaExists(String id, int meta) {
            // True when the id, renamed for this meta, is a registered block.
            return SettingsPictures.block(id, meta) != null;
        }

        @Override public int oreMembers(String name) {
            try {
                return name == null ? 0 : OreNames.itemsFor(name.trim()).size();
            } catch (Throwable hostile) {
                return 0;
            }
        }


        @Override public boolean fluid(String name) {
            // A fluid is known when the cost table has an entry for it.
            try {
                // This asks the cost table, not the fluid registry, so a registered fluid without
                // a cost entry reads as unknown.
                return name != null && ReinforceCost.entryExists("fluid:" + name.trim());
            } catch (Throwable hostile) {
                return false;
            }
        }

        @Override
        public boolean mob(String name) {
            try {
                return name != null && !MobRows.unknown(name, MobPictures.registered());
            } catch (Throwable hostile) {
                return false;
            }
        }

        @Override public List<String> enchantMatches(String fragment) {
            List<String> out = new ArrayList<>();
            // A blank fragment matches nothing, so it never lists every enchantment.
            String want = flat(fragment == null ? "" : fragment.trim());
            if (want.isEmpty()) return out;
            try {
                for (String[] enchant : enchantments()) {
                    // Matching runs on the flattened translation key, not the shown name.
                    // "Fire_Asp" flattens to "fireasp", which is found in
                    // "enchantmentminecraftfireaspect".
                    if (flat(enchant[1]).contains(want)) out.add(enchantmentName(enchant[1]));
                }
            } catch (Throwable hostile) {
                return out;
            }
            return out;
        }

        @Override public boolean sprite(String name) {
            // The block atlas or, failing that, the texture file itself.
            if (name == null || name.trim().isEmpty()) return false;
            try {
                if (SettingsPictures.atlasSprite(name) != null) return true;
                net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                return mc != null && mc.getResourceManager() != null
                        && WearPatterns.readIcon(mc.getResourceManager(), name.trim()) != null;
            } catch (Throwable notThere) {
                return false;
            }
        }

        // Numeric dimension ids are never resolved here. Both lookups always answer null.
        @Override public String dimension(int id) {
            return null;
        }

        @Override public Integer dimensionId(String name) {
            return null;
        }

        @Override public boolean dimensionsKnown() {
            // Only once there is a client world with a connection.
            try {
                net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                // Dimensions are known only with both a client world and a connection, the same
                // condition dimensionKeys needs.
                return mc != null && mc.level != null && mc.getConnection() != null;
            } catch (Throwable hostile) {
                return false;
            }
        }

        // A dimension by name: its shown name when the connection lists it.
        @Override public String dimensionName(String name) {
            // A bare name gets the vanilla namespace, so "the_end" is looked up as
            // "minecraft:the_end". Without a connected world, nothing matches and null is
            // returned.
            String key = dimensionKey(name);
            if (key.isEmpty()) return null;
            for (String known : dimensionKeys()) {
                if (known.equals(key)) return dimensionShown(known);
            }
            return null;
        }

        @Override public boolean writesDimensionNames() {
            return true;
        }
    };

    /** The sprite drawn for a dimension with no block picture. */
    static final String PORTAL_SPRITE = "nether_portal";

    /** The translated name of a translation key, or the key itself. */
    static String enchantmentName(String translationKey) {
        try {
            return net.minecraft.client.resources.language.I18n.get(translationKey);
        } catch (Throwable hostile) {
            return translationKey;
        }
    }

    /**
     * Every enchantment as an (id, translation key) pair, read from the
     * world's registry when one is loaded, else from the vanilla keys.
     */
    static List<String[]> enchantments() {
        List<String[]> out = new ArrayList<>();
        try {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            // With a world loaded, the world's enchantment registry is used. That covers
            // data-driven ones the vanilla constants lack.
            if (mc != null && mc.level != null) {
                net.minecraft.core.Registry<net.minecraft.world.item.enchantment.Enchantment> held =
                        mc.level.registryAccess().lookupOrThrow(
                                net.minecraft.core.registries.Registries.ENCHANTMENT);
                for (java.util.Map.Entry<net.minecraft.resources.ResourceKey<
                        net.minecraft.world.item.enchantment.Enchantment>,
                        net.minecraft.world.item.enchantment.Enchantment> each : held.entrySet()) {
                    out.add(new String[]{each.getKey().identifier().toString(),
                            translationKey(each.getValue(), each.getKey().identifier())});
                }
                return out;
            }
        } catch (Throwable hostile) {
            // A partly read registry is discarded before the fallback, so no enchantment is listed
            // twice.
            out.clear();
        }
        // Fallback: every public static ResourceKey constant on Enchantments.
        for (java.lang.reflect.Field field : net.minecraft.world.item.enchantment.Enchantments.class.getFields()) {
            try {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    Object key = field.get(null);
                    if (key instanceof net.minecraft.resources.ResourceKey<?>) {
                        net.minecraft.resources.Identifier id =
                                ((net.minecraft.resources.ResourceKey<?>) key).identifier();
                        // The standard description id, such as "enchantment.minecraft.sharpness"
                        // for minecraft:sharpness.
                        out.add(new String[]{id.toString(), Util.makeDescriptionId("enchantment", id)});
                    }
                }
            } catch (Throwable ignored) {
                // One enchantment off the snapshot must not end the whole list.
            }
        }
        return out;
    }

    private static String translationKey(net.minecraft.world.item.enchantment.Enchantment enchantment,
            net.minecraft.resources.Identifier id) {
        if (enchantment == null) return Util.makeDescriptionId("enchantment", id);
        net.minecraft.network.chat.Component described = enchantment.description();
        // A translatable description yields its key. Any other description yields its literal
        // text, which enchantmentName then passes to I18n as if it were a key.
        if (described.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents) {
            return ((net.minecraft.network.chat.contents.TranslatableContents) described.getContents()).getKey();
        }
        return described.getString();
    }

    /**
     * A name lowercased without underscores, dots and spaces, so a fragment
     * matches however it is spelled.
     */
    static String flat(String name) {
        // For example, "Fire_Aspect" and "fire aspect" both become "fireaspect".
        return name == null ? "" : name.toLowerCase(java.util.Locale.ROOT)
                .replace("_", "").replace(".", "").replace(" ", "");
    }

    /** A dimension name as a full key, a bare one given the vanilla namespace. */
    static String dimensionKey(String name) {
        String one = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        if (one.isEmpty()) return "";
        // Lowercased and trimmed. "The_End" becomes "minecraft:the_end", and "mymod:caves" stays
        // as it is.
        return one.indexOf(':') < 0 ? "minecraft:" + one : one;
    }

    /** The connected world's dimension keys, sorted; empty with no world. */
    static List<String> dimensionKeys() {
        List<String> out = new ArrayList<>();
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || mc.getConnection() == null || mc.level == null) return out;
            // Sorted so the picker and dimensionName see a stable order.
            for (ResourceKey<Level> key : mc.getConnection().levels()) out.add(key.identifier().toString());
            Collections.sort(out);
        } catch (Throwable hostile) {
            return out;
        }
        return out;
    }

    /**
     * A dimension's picture: the ground block of the vanilla three, else the
     * portal sprite.
     */
    static Object dimensionPicture(Integer id, String name) {
        // An explicit id wins. Otherwise the name is tried as a vanilla dimension. Of
        // DimensionPictures' answers, 0, 1 and 2 get a ground block, and anything else the portal
        // sprite.
        int which = DimensionPictures.of(id != null ? id : NameStatus.vanillaDimensionId(name));
        if (which == 0) return blockPicture(net.minecraft.world.level.block.Blocks.GRASS_BLOCK);
        if (which == 1) return blockPicture(net.minecraft.world.level.block.Blocks.NETHERRACK);
        if (which == 2) return blockPicture(net.minecraft.world.level.block.Blocks.END_STONE);
        return new Sprite(PORTAL_SPRITE);
    }

    /** A block drawn by its item when it has one, else its face. */
    static Object blockPicture(Block block) {
        if (block == null) return null;
        try {
            Item item = block.asItem();
            // The item form is preferred. A block without one, or whose asItem throws, is drawn by
            // its particle face.
            if (item != null && item != net.minecraft.world.item.Items.AIR) return new Stack(new ItemStack(item));
        } catch (Throwable hostile) {
            return new Face(block);
        }
        return new Face(block);
    }

    /** A stack's shown name, or null. */
    private static String stackName(ItemStack stack) {
        try {
            return stack.getHoverName().getString();
        } catch (Throwable hostile) {
            return null;
        }
    }

    /** The block's shown name, from its item form where it has one. */
    private static String blockName(net.minecraft.world.level.block.Block block) {
        try {
            Item item = block.asItem();
            if (item != null && item != net.minecraft.world.item.Items.AIR) {
                // A stack whose name cannot be read falls through to the block's own name.
                String named = stackName(new ItemStack(item));
                if (named != null) return named;
            }
            // A block without an item form is named by its translated block name.
            return block.getName().getString();
        } catch (Throwable hostile) {
            return null;
        }
    }

    /**
     * A mob's shown name: that of the first of its names that is a registered
     * entity type, else the name itself.
     */
    static String mobName(String name) {
        try {
            for (String each : ConfigLayout.mobNames(name)) {
                net.minecraft.world.entity.EntityType<?> type =
                        BuiltInRegistries.ENTITY_TYPE.getOptional(
                                net.minecraft.resources.Identifier.tryParse(each)).orElse(null);
                // The first name that is a registered entity type gives the translated name. A
                // throw keeps the name as given.
                if (type != null) return type.getDescription().getString();
            }
        } catch (Throwable hostile) {
            return name;
        }
        return name;
    }

    /** A dimension's shown name: the vanilla name, else its key's path in title case. */
    static String dimensionShown(String key) {
        Integer vanilla = NameStatus.vanillaDimensionId(key);
        if (vanilla != null) return NameStatus.vanillaDimensionName(vanilla);
        // Only the path is shown, each word capitalised on its first letter alone.
        // "mymod:deep_dark/caves" becomes "Deep Dark Caves".
        String path = key.indexOf(':') >= 0 ? key.substring(key.indexOf(':') + 1) : key;
        StringBuilder out = new StringBuilder();
        for (String word : path.replace('/', ' ').replace('_', ' ').split(" ")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    /** Every block texture outside the mod's own, as sorted namespace:path names. */
    static List<String> spriteNames() {
        List<String> out = new ArrayList<>();
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || mc.getResourceManager() == null) return out;
            for (Identifier file : mc.getResourceManager()
                    .listResources("textures/block", found -> found.getPath().endsWith(".png")).keySet()) {
                // The mod's own block textures are left out of the picker.
                if ("pelnolor".equals(file.getNamespace())) continue;
                // For example, "minecraft:textures/block/stone.png" becomes
                // "minecraft:block/stone". The listing filter guarantees the ".png" suffix being
                // cut.
                String path = file.getPath().substring("textures/".length());
                out.add(file.getNamespace() + ":" + path.substring(0, path.length() - ".png".length()));
            }
            Collections.sort(out);
        } catch (Throwable hostile) {
            return out;
        }
        return out;
    }

    /** An ore reference, drawn by cycling through its members. */
    private static Object orePicture(String ore) {
        List<Item> members;
        try {
            members = ore == null ? Collections.emptyList() : OreNames.itemsFor(ore.trim());
        } catch (Throwable hostile) {
            return null;
        }
        return cycle(members);
    }

    /**
     * Those items as a cycle, in their given order, of at most sixteen
     * pictures; null when there are none.
     */
    private static Object cycle(List<Item> members) {
        List<Object> pictures = new ArrayList<>();
        for (Item member : members) {
            if (member == null || member == net.minecraft.world.item.Items.AIR) continue;
            pictures.add(new Stack(new ItemStack(member)));
            // At most sixteen pictures, taken in list order, so a large group cycles only through
            // its first sixteen usable members.
            if (pictures.size() >= 16) break;
        }
        return pictures.isEmpty() ? null : new Cycle(pictures);
    }

    private static ItemStack oreFirst(String ore) {
        try {
            List<Item> members = OreNames.itemsFor(ore.trim());
            // The first member stands for the group. An empty group, or a throw, gives null.
            return members.isEmpty() ? null : new ItemStack(members.get(0));
        } catch (Throwable hostile) {
            return null;
        }
    }

    // --- The host --------------------------------------------------------------

    static final ListRows.Host HOST = new ListRows.Host() {
        @Override public NameStatus.Lookup lookup() {
            return LOOKUP;
        }

        @Override public Object picture(ListLine line, NameStatus.Status status) {
            try {
                // The four known states share one picture rule, chosen by the line's kind. Ore
                // groups and tags both go through OreNames on line.ore.
                switch (status.state) {
                    case KNOWN:
                        return known(line, status);
                    case KNOWN_NO_ITEM:
                        return known(line, status);
                    case WILDCARD:
                        return known(line, status);
                    case SPRITE_PAIR:
                        return known(line, status);
                    case KEPT_OUT:
                        return new Mob(line.raw, false);
                    case ANY_MOB:
                        return new Mob(line.raw, true);
                    case ORE_GROUP:
                    case TAG:
                        return orePicture(line.ore);
                    case ENCHANTMENTS:
                        return new Stack(new ItemStack(Items.ENCHANTED_BOOK));
                    case FLUID:
                        return new FluidPicture(line.fluid);
                    case DIMENSION:
                        return dimensionPicture(line.dimension, line.id);
                    default:
                        return null;
                }
            } catch (Throwable hostile) {
                return null;
            }
        }

        /** The picture a known line draws, by the line's kind. */
        private Object known(ListLine line, NameStatus.Status status) {
            switch (line.kind) {
                case MOB:
                    return new Mob(line.raw, false);
                case GRADE:
                    return orePicture(line.ore);
                case ITEM:
                case ITEM_OR_FLUID:
                    // A tag term draws its member items, cycled.
                    if (line.id != null && line.id.trim().startsWith("#")) {
                        return cycle(tagged(line.id));
                    }
                    ItemStack stack = item(line.id);
                    return stack == null ? null : new Stack(stack);
                default:
                    // Any other kind is a block. A negative meta is read as 0.
                    return blockPicture(block(line.id, line.meta >= 0 ? line.meta : 0));
            }
        }

        @Override public String name(ListLine line, NameStatus.Status status) {
            try {
                switch (line.kind) {
                    case MOB:
                        return mobName(MobRows.nameOf(line.raw).trim());
                    case GRADE:
                        // The grade, followed by the name of its first member.
                        ItemStack first = line.ore == null ? null : oreFirst(line.ore);
                        // A grade with a first member reads "grade - member name". Without one,
                        // the bare id is shown.
                        String by = first == null ? line.id : stackName(first);
                        return first == null ? line.id : line.id + " - " + by;
                    case ITEM:
                    case ITEM_OR_FLUID:
                        // A line that carries a fluid is named by the fluid,
                        // tried as written and then in the vanilla namespace.
                        if (line.fluid != null) {
                            net.minecraft.world.level.material.Fluid liquid = fluid(line.fluid);
                            // A name that does not resolve as written is tried again in the
                            // vanilla namespace.
                            if (liquid == null) liquid = fluid("minecraft:" + line.fluid);
                            return liquid == null ? null : fluidName(liquid);
                        }
                        // A tag is named by its first member.
                        if (line.id != null && line.id.trim().startsWith("#")) {
                            List<Item> members = tagged(line.id);
                            return members.isEmpty() ? null
                                    : stackName(new ItemStack(members.get(0)));
                        }
                        ItemStack stack = item(line.id);
                        return stack == null ? null : stackName(stack);
                    default:
                        Block block = block(line.id, line.meta >= 0 ? line.meta : 0);
                        return block == null ? null : blockName(block);
                }
            } catch (Throwable hostile) {
                return null;
            }
        }

        @Override public Object sprite(String name) {
            return new Sprite(name);
        }

        @Override public Object family(String key) {
            // The family's picture, a block or an item.
            SurfaceFamily family = SurfaceFamily.byKey(key);
            if (family == null) return null;
            try {
                Object shown = WearIcons.familyPicture(family);
                if (shown instanceof Block) return blockPicture((Block) shown);
                return shown instanceof Item ? new Stack(new ItemStack((Item) shown)) : null;
            } catch (Throwable hostile) {
                return null;
            }
        }

        // Each call takes at most one step, and only while the shared slice has time left. A
        // picker asking every frame fills in over several frames, and meanwhile gets the entries
        // gathered so far.
        @Override public java.util.List<PickerList.Entry> entries(PickerList.Kind kind) {
            long started = System.nanoTime();
            PickerList.Gathering gathering = gathering(kind);
            if (!gathering.finished() && SLICE.more()) gathered = gathering.step(SLICE);
            gatherNanos += System.nanoTime() - started;
            return gathering.entries();
        }

        @Override public void pick(PickerList.Kind kind, java.util.Collection<String> held,
                java.util.function.Consumer<String> chosen) {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            // The current screen is passed on so the picker can return to it.
            mc.gui.setScreen(new WornPathPicker(mc.gui.screen(), kind, held, chosen));
        }

        @Override public String clipboard() {
            return net.minecraft.client.Minecraft.getInstance().keyboardHandler.getClipboard();
        }

        @Override public void clipboard(String text) {
            net.minecraft.client.Minecraft.getInstance().keyboardHandler.setClipboard(text);
        }

        // Milliseconds, from the monotonic clock.
        @Override public long now() {
            // Milliseconds from the monotonic clock. Only differences between calls mean anything.
            return System.nanoTime() / 1_000_000L;
        }

        @Override public boolean ctrl() {
            return net.minecraft.client.Minecraft.getInstance().hasControlDown();
        }

        @Override public boolean shift() {
            return net.minecraft.client.Minecraft.getInstance().hasShiftDown();
        }

        @Override public boolean alt() {
            return net.minecraft.client.Minecraft.getInstance().hasAltDown();
        }
    };

    /** The shown name of a fluid: its bucket's name, else its block's, else its id. */
    private static String fluidName(net.minecraft.world.level.material.Fluid fluid) {
        try {
            Item bucket = fluid.getBucket();
            if (bucket != null && bucket != net.minecraft.world.item.Items.AIR) {
                String named = stackName(new ItemStack(bucket));
                if (named != null) return named;
            }
            // No bucket: the fluid block's translated name.
            return fluid.defaultFluidState().createLegacyBlock().getBlock().getName().getString();
        } catch (Throwable hostile) {
            return String.valueOf(BuiltInRegistries.FLUID.getKey(fluid));
        }
    }

    /** The gathering for a kind, built on first use. */
    static PickerList.Gathering gathering(PickerList.Kind kind) {
        // A kind's gathering is built once and kept in GATHERED. Dimension and enchantment
        // gatherings are built again when a world has been loaded or left since they were built.
        // startNanos is set on each build.
        PickerList.Gathering gathering = GATHERED.get(kind);
        boolean inWorld = (kind == PickerList.Kind.DIMENSION || kind == PickerList.Kind.ENCHANTMENT)
                && Minecraft.getInstance().level != null;
        if (gathering == null || GATHERED_IN_WORLD.get(kind) != inWorld) {
            long started = System.nanoTime();
            gathering = start(kind);
            startNanos = System.nanoTime() - started;
            GATHERED.put(kind, gathering);
            GATHERED_IN_WORLD.put(kind, inWorld);
        }
        return gathering;
    }

    /** Lists the kind's sources and how each one becomes picker entries. */
    private static PickerList.Gathering start(PickerList.Kind kind) {
        List<Object> sources = new ArrayList<>();
        java.util.function.Function<Object, List<PickerList.Entry>> make;
        try {
            switch (kind) {
                case BLOCK:
                case BLOCK_NO_META:
                    // Only the sources are listed here. Entries are made by make as the gathering
                    // steps through them, which spreads the work across frames.
                    for (Block block : BuiltInRegistries.BLOCK) sources.add(block);
                    make = source -> blockEntries((Block) source);
                    break;
                case ITEM:
                    for (Item item : BuiltInRegistries.ITEM) sources.add(item);
                    make = source -> itemEntries((Item) source);
                    break;
                case FLUID:
                    for (net.minecraft.world.level.material.Fluid fluid : BuiltInRegistries.FLUID) {
                        // Source fluids only.
                        if (fluid != null && fluid != net.minecraft.world.level.material.Fluids.EMPTY
                                && fluid.isSource(fluid.defaultFluidState())) sources.add(fluid);
                    }
                    make = source -> {
                        net.minecraft.world.level.material.Fluid liquid =
                                (net.minecraft.world.level.material.Fluid) source;
                        String name = String.valueOf(BuiltInRegistries.FLUID.getKey(liquid));
                        String line = "fluid:" + name;
                        return java.util.Collections.singletonList(
                                new PickerList.Entry(line, null, fluidName(liquid), line, new FluidPicture(name)));
                    };
                    break;
                case ENCHANTMENT:
                    sources.addAll(enchantments());
                    // Every enchantment is drawn as the enchanted book.
                    make = source -> {
                        String[] enchant = (String[]) source;
                        net.minecraft.resources.Identifier id =
                                net.minecraft.resources.Identifier.tryParse(enchant[0]);
                        // The picked line is the id's path, so "minecraft:sharpness" becomes
                        // "sharpness". An id that will not parse falls back to the translation
                        // key.
                        String line = id == null ? enchant[1] : id.getPath();
                        return java.util.Collections.singletonList(
                                new PickerList.Entry(line, null, enchantmentName(enchant[1]),
                                        line, new Stack(new ItemStack(net.minecraft.world.item.Items.ENCHANTED_BOOK))));
                    };
                    break;
                case MOB:
                    sources.addAll(MobPictures.registered());
                    make = source -> {
                        String name = (String) source;
                        return java.util.Collections.singletonList(
                                new PickerList.Entry(name, null, mobName(name), name, new Mob(name, false)));
                    };
                    break;
                case SPRITE:
                    sources.addAll(spriteNames());
                    make = source -> {
                        String name = (String) source;
                        return java.util.Collections.singletonList(
                                new PickerList.Entry(name, null, name, name, new Sprite(name)));
                    };
                    break;
                case DIMENSION:
                    // The connected world's dimensions, else the vanilla three.
                    List<String> known = dimensionKeys();
                    if (known.isEmpty()) {
                        known = new ArrayList<>();
                        // Used only when no connected world lists its dimensions. The
                        // gathering is built again once a world is loaded.
                        known.add("minecraft:overworld");
                        known.add("minecraft:the_nether");
                        known.add("minecraft:the_end");
                    }
                    sources.addAll(known);
                    make = source -> {
                        String key = (String) source;
                        return java.util.Collections.singletonList(
                                new PickerList.Entry(key, null, dimensionShown(key), key, dimensionPicture(null, key)));
                    };
                    break;
                case ORE:
                    net.minecraft.core.registries.BuiltInRegistries.ITEM.getTags().forEach(set ->
                            sources.add(set.key().location().toString()));
                    // The tag names' natural order.
                    sources.sort(null);
                    make = source -> {
                        String name = (String) source;
                        ItemStack first = oreFirst(name);
                        return java.util.Collections.singletonList(new PickerList.Entry(name, null, name,
                                first == null ? name : stackName(first), orePicture(name)));
                    };
                    break;
                default:
                    // The loot categories, with no picture.
                    sources.addAll(com.pelnolor.item.ModLoot.categories());
                    make = source -> {
                        String name = (String) source;
                        return java.util.Collections.singletonList(
                                new PickerList.Entry(name, null, name, name, null));
                    };
                    break;
            }
        } catch (Throwable hostile) {
            // A registry that will not walk yet leaves an empty picker
            // rather than a crash.
            sources.clear();
            make = source -> Collections.emptyList();
        }
        return new PickerList.Gathering(sources, make);
    }

    /**
     * A block's picker entries: one variant at meta 0, named by its item
     * where it has one, else by the block, else by its id.
     */
    static List<PickerList.Entry> blockEntries(Block block) {
        if (block == null || block == net.minecraft.world.level.block.Blocks.AIR) return Collections.emptyList();
        String id = String.valueOf(net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block));
        String name = blockName(block);
        List<PickerList.Variant> variants = new ArrayList<>();
        // One variant only, always at meta 0, named by the item or block name, else the raw id.
        variants.add(new PickerList.Variant(0, name == null ? id : name, blockPicture(block)));
        return PickerList.forBlock(id, variants, false);
    }

    /** An item's entry: never null, no meta axis, the picture by its id. */
    static List<PickerList.Entry> itemEntries(Item item) {
        if (item == null || item == net.minecraft.world.item.Items.AIR) return Collections.emptyList();
        String id = String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item));
        ItemStack plain = new ItemStack(item);
        String name = stackName(plain);
        // The entry's name falls back to the id when the stack's name cannot be read.
        return Collections.singletonList(new PickerList.Entry(id, null, name == null ? id : name, id,
                new Stack(plain)));
    }
}
