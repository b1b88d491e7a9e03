// Stand-in for the game's InputConstants: only what this mod calls.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    /** No key: an unbound mapping. */
    public static final Key UNKNOWN = new Key(-1);

    private InputConstants() {
    }

    /** A key by its code. */
    public static final class Key {
        private final int value;

        public Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
