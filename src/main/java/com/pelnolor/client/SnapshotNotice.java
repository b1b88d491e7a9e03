package com.pelnolor.client;

import com.pelnolor.Trmt;
import com.pelnolor.server.Notices;
import com.pelnolor.util.Support;
import com.pelnolor.util.Translate;
import com.pelnolor.util.UpdateCheck;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Tells the player that the build they are running is an early build.
 *
 * <p>
 * At most once per game session, on the first world joined. Whether a build
 * is early is asked of {@link UpdateCheck}.
 */
public final class SnapshotNotice {
    /** True once the first join has been handled. */
    private static boolean told;

    private SnapshotNotice() {
    }

    /** Called as the player enters a world; says the notice the first time, if this build is early. */
    public static void joined(Minecraft mc) {
        if (told) {
            return;
        }
        // Set before the early check, so only the first world joined is ever considered. That
        // holds even when the build is not early or no player is present yet.
        told = true;
        if (!UpdateCheck.isEarly(Trmt.version())) {
            return;
        }
        show(mc, Trmt.version());
    }

    /** Puts the notice in the player's chat; a player not yet in a world is not. */
    public static void show(Minecraft mc, String build) {
        if (mc == null || mc.player == null) {
            return;
        }
        for (Component each : lines(build)) {
            mc.player.sendSystemMessage(each);
        }
        Trmt.LOG.info("Snapshot notice: told the player that {} is an early build", build);
    }

    /** What the notice says, line by line. */
    static List<Component> lines(String build) {
        List<Component> out = new ArrayList<>();
        // The headline is split around its build name, which sits in the middle of it.
        String[] head = Support.cut(Translate.get("pelnolor.snapshot.headline"),
                "Snapshot build %s", 1);

        MutableComponent root = Component.literal("").append(Notices.line("", null, true));
        // The first piece is the text before the build name, the second the text after it; both
        // must be present.
        root.append(styled(head[0], ChatFormatting.WHITE, false));
        // The build name stands out in bold gold between the white pieces.
        root.append(styled(build, ChatFormatting.GOLD, true));
        root.append(styled(head[1], ChatFormatting.WHITE, false));
        out.add(root);

        // Each line falls back to its English text when no usable translation exists.
        out.add(under(said("pelnolor.snapshot.early", "An early build, for trying before its release.")));
        out.add(under(said("pelnolor.snapshot.report", "Found a problem? Please tell us on the Discord:")));
        // The link gets its own line.
        out.add(joined(styled("  ", ChatFormatting.WHITE, false), link()));
        out.add(under(said("pelnolor.snapshot.thanks", "Thank you so much for supporting me and becoming")));
        // The second half of the thanks is indented past the dash, so it reads as the item's
        // continuation.
        out.add(joined(styled("    ", ChatFormatting.WHITE, false),
                styled(said("pelnolor.snapshot.thanksMore",
                        "an early access member. I greatly appreciate it!"), ChatFormatting.WHITE, false)));
        return out;
    }

    /** One item: a dark-gray dash, then the words. */
    private static Component under(String text) {
        return joined(styled("  - ", ChatFormatting.DARK_GRAY, false),
                styled(text, ChatFormatting.WHITE, false));
    }

    /** The invite link, aqua and underlined, opening in the browser and showing its address on hover. */
    private static Component link() {
        // The shown text and the hover give the address, and a click opens it.
        return Component.literal("invite.example/community")
                .setStyle(Style.EMPTY
                        .applyFormat(ChatFormatting.AQUA)
                        .applyFormat(ChatFormatting.UNDERLINE)
                        .withClickEvent(new ClickEvent.OpenUrl(URI.create("https://invite.example/community")))
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal("https://invite.example/community"))));
    }

    /**
     * The translation of a key, or the fallback when there is none, when the
     * key comes back untranslated, or when the text still holds a placeholder.
     */
    private static String said(String key, String fallback) {
        String text = Translate.get(key);
        // A key that comes back unchanged has no translation. A "%s" would show unfilled, because
        // these lines pass no arguments.
        if (text == null || text.equals(key) || text.indexOf("%s") >= 0) {
            return fallback;
        }
        return text;
    }

    /** Part of the notice in one colour, bold if asked. */
    private static Component styled(String text, ChatFormatting color, boolean bolded) {
        Style style = Style.EMPTY.applyFormat(color);
        // Bold is added on top of the colour, not in place of it.
        return Component.literal(text).setStyle(bolded ? style.applyFormat(ChatFormatting.BOLD) : style);
    }

    /** The parts strung together into one line. */
    private static Component joined(Component... parts) {
        // An empty root holds the parts so that each keeps its own style.
        MutableComponent root = Component.literal("");
        for (Component part : parts) {
            root.append(part);
        }
        return root;
    }
}
