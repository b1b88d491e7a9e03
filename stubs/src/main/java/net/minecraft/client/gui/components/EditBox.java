// Stand-in for the game's EditBox: only what this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A one-line text field: typing inserts at the cursor (over the selection), Backspace/Delete, arrows, Home/End. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int highlight;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xFFE0E0E0;
    private int textColorUneditable = 0xFF707070;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) setValue(value);
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setTextColor(int argb) {
        textColor = argb;
    }

    public void setTextColorUneditable(int argb) {
        textColorUneditable = argb;
    }

    public void moveCursorToStart(boolean select) {
        moveCursorTo(0, select);
    }

    public void moveCursorToEnd(boolean select) {
        moveCursorTo(value.length(), select);
    }

    private void moveCursorTo(int at, boolean select) {
        cursor = Math.max(0, Math.min(value.length(), at));
        if (!select) highlight = cursor;
    }

    public void setHighlightPos(int at) {
        highlight = Math.max(0, Math.min(value.length(), at));
    }

    private void insert(String text) {
        int from = Math.min(cursor, highlight), to = Math.max(cursor, highlight);
        String next = value.substring(0, from) + text + value.substring(to);
        // The game trims typed or pasted text to the room left under maxLength; this stub drops
        // the whole insert when the result would be too long.
        if (next.length() > maxLength) return;
        value = next;
        moveCursorTo(from + text.length(), false);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isFocused() || !editable || Character.isISOControl(event.codepoint())) return false;
        insert(new String(Character.toChars(event.codepoint())));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused()) return false;
        boolean shift = (event.modifiers() & KeyEvent.SHIFT) != 0;
        // The game's field also takes select-all, copy, paste and cut, and deletes or moves by
        // word with Control; this stub knows only these keys.
        switch (event.key()) {
            case 42: // Backspace
            case 76: // Delete
                if (!editable) return true;
                if (cursor == highlight) {
                    int at = event.key() == 42 ? cursor - 1 : cursor + 1;
                    if (at < 0 || at > value.length()) return true;
                    highlight = at;
                }
                insert("");
                return true;
            case 80: moveCursorTo(cursor - 1, shift); return true;
            case 79: moveCursorTo(cursor + 1, shift); return true;
            case 74: moveCursorToStart(shift); return true;
            case 77: moveCursorToEnd(shift); return true;
            default: return false;
        }
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubled) {
        String shown = value;
        int into = (int) event.x() - getX() - (bordered ? 4 : 0);
        moveCursorTo(font.plainSubstrByWidth(shown, into).length(), false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        boolean over = visible && event.x() >= getX() && event.y() >= getY()
                && event.x() < getX() + width && event.y() < getY() + height;
        setFocused(over);
        if (over) onClick(event, doubled);
        return over;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        if (bordered) {
            graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(x, y, x + width, y + height, 0xFF000000);
            x += 4;
            y += (height - 8) / 2;
        }
        int room = bordered ? width - 8 : width;
        // The game scrolls the shown text to keep the cursor in view; this stub always shows the
        // start that fits, so a cursor past it is not drawn.
        String shown = font.plainSubstrByWidth(value, room);
        int from = Math.min(cursor, highlight), to = Math.min(Math.max(cursor, highlight), shown.length());
        if (isFocused() && from < to) {
            graphics.fill(x + font.width(shown.substring(0, from)), y - 1, x + font.width(shown.substring(0, to)), y + 9,
                    0xFF3050C0);
        }
        graphics.text(font, shown, x, y, editable ? textColor : textColorUneditable, true);
        if (isFocused() && cursor <= shown.length()) {
            int cx = x + font.width(shown.substring(0, cursor));
            graphics.fill(cx, y - 1, cx + 1, y + 9, 0xFFD0D0D0);
        }
    }
}
