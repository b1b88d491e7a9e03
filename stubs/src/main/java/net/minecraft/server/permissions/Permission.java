// Stand-in for the game's Permission: only what this mod calls.
package net.minecraft.server.permissions;

/** Something a player or command source may be allowed: here, holding at least an operator level. */
public final class Permission {
    final int level;

    Permission(int level) {
        this.level = level;
    }
}
