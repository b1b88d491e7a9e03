// Stand-in for Fabric's ShadeMode: only what this mod calls.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

public enum ShadeMode {
    ENHANCED, VANILLA
}
