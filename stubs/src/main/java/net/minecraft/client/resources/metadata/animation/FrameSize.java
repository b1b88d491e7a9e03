// Stand-in for the game's FrameSize: the width and height of one animation frame.
package net.minecraft.client.resources.metadata.animation;

public record FrameSize(int width, int height) {
}
