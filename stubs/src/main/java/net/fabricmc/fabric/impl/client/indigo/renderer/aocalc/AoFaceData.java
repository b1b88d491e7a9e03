// Stand-in for Fabric Indigo's AoFaceData: only what this mod's mixin names.
package net.fabricmc.fabric.impl.client.indigo.renderer.aocalc;

/** The smooth light of one face: packed light and shade at each of its four corners. */
public class AoFaceData {
    public final int[] light = new int[4];
    public final float[] ao = new float[4];
}
