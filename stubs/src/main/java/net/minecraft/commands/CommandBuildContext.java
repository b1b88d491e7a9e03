// Stand-in for the game's CommandBuildContext: only what this mod calls (nothing of it yet; it is handed to
// the command registration callbacks, as the game does).
package net.minecraft.commands;

public interface CommandBuildContext {
}
