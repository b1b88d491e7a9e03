// Stand-in for the game's PermissionSet: only what this mod calls.
package net.minecraft.server.permissions;

/** What a player or command source is allowed, by its operator level (0 none, 4 the console). */
public final class PermissionSet {
    private final int level;

    public PermissionSet(int level) {
        this.level = level;
    }

    public boolean hasPermission(Permission permission) {
        return level >= permission.level;
    }
}
