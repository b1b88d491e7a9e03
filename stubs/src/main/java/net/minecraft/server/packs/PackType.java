// Stand-in for the game's PackType: only what this mod calls.
package net.minecraft.server.packs;

/** The two sides a pack serves, each from its own top folder. */
public enum PackType {
    CLIENT_RESOURCES("assets"),
    SERVER_DATA("data");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    /** The top folder of a pack this side reads: {@code assets} or {@code data}. */
    public String getDirectory() {
        return directory;
    }
}
