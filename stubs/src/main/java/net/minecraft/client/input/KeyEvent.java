// Stand-in for the game's KeyEvent: only what this mod calls.
package net.minecraft.client.input;

/** A key press: {@code key} is the SDL/HID scancode (41 Esc, 40 Enter, 43 Tab, 42 Backspace, 79-82 arrows ...). */
public record KeyEvent(int key, int scancode, int modifiers) {
    /** Modifier bits: shift, control, alt. */
    public static final int SHIFT = 1, CONTROL = 2, ALT = 4;
}
