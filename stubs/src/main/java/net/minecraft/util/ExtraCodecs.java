// Stand-in for the game's ExtraCodecs: only what this mod calls.
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;

public final class ExtraCodecs {
    private ExtraCodecs() {
    }

    /** Ids bound to values after the codec reading them is made. */
    public static final class LateBoundIdMapper<I, V> {
        private final Map<I, V> byId = new HashMap<>();

        /** Binds a value to an id; an id is bound once. */
        public LateBoundIdMapper<I, V> put(I id, V value) {
            if (byId.putIfAbsent(id, value) != null) {
                throw new IllegalArgumentException("Duplicate id " + id);
            }
            return this;
        }
    }
}
