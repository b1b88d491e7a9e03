// Stand-in for FML's FMLPaths: only what this mod calls.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** The folders of the game, set by the start from the game folder. */
public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static volatile Path gameDir;
    private final String under;

    FMLPaths(String under) {
        this.under = under;
    }

    public static void setGameDir(Path dir) {
        gameDir = dir;
    }

    public Path get() {
        return under.isEmpty() ? gameDir : gameDir.resolve(under);
    }
}
