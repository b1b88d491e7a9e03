// Host stand-in: a second game in this process (a start's joined form): a game class loader of its own over the same
// class path, so it holds its own copy of the game and the mods, under the one Mixin transformer. The two games pass
// each other only what Java's own types carry: text, bytes, and functions over them.
package host.mixin;

import java.util.Map;

public final class OtherGame {
    private static volatile Map<String, Object> link;

    private OtherGame() {}

    /** What the game that started a second one shares with it; null before any was started. */
    public static Map<String, Object> link() {
        return link;
    }

    /** Runs a start's {@code run(String[])} as a second game, which is handed the link; returns when it ends. */
    public static void start(String start, String[] args, Map<String, Object> shared) throws Exception {
        link = shared;
        MixinBoot.run(new GameClassLoader(OtherGame.class.getClassLoader()), start, args);
    }
}
