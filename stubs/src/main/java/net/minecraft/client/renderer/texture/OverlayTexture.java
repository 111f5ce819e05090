// Stand-in for the game's overlay texture: only the "no overlay" value the 3D preview passes.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /**
     * Packed overlay coordinates meaning "draw without an overlay tint".
     */
    public static final int NO_OVERLAY = 0;

    private OverlayTexture() {
    }
}
