// Stand-in for the game's Style: only what this mod calls.
package net.minecraft.network.chat;

import java.util.EnumSet;

import net.minecraft.ChatFormatting;

/** How a piece of text looks and acts: a colour, formats, click and hover events. Unchangeable. */
public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class), null, null);

    private final ChatFormatting color;
    private final EnumSet<ChatFormatting> formats;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(ChatFormatting color, EnumSet<ChatFormatting> formats, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.formats = formats;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    /** A colour replaces the colour; a format is added to the formats. */
    public Style applyFormat(ChatFormatting format) {
        if (format.isColor()) {
            return new Style(format, formats, clickEvent, hoverEvent);
        }
        EnumSet<ChatFormatting> more = EnumSet.copyOf(formats);
        more.add(format);
        return new Style(color, more, clickEvent, hoverEvent);
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return style;
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, formats, clickEvent, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return new Style(color, formats, clickEvent, hoverEvent);
    }
}
