// Stand-in for the game's DataVersion: the version number saved data carries, and its series.
package net.minecraft.world.level.storage;

public record DataVersion(int version, String series) {
}
