// Stand-in for the game's MouseButtonEvent: only what this mod calls.
package net.minecraft.client.input;

/** A mouse press or release at a screen spot; button 0 left, 1 right, 2 middle. */
public record MouseButtonEvent(double x, double y, int button) {
}
