// Stand-in for the game's Permissions: only what this mod calls.
package net.minecraft.server.permissions;

public final class Permissions {
    /** The game master's commands: operator level 2 and up. */
    public static final Permission COMMANDS_GAMEMASTER = new Permission(2);
    /** The administrator's commands ({@code /op}, {@code /deop}): operator level 3 and up. */
    public static final Permission COMMANDS_ADMIN = new Permission(3);

    private Permissions() {}
}
