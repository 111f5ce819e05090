// Stand-in for a loaded texture: no pixels, and filter settings change nothing.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    public void setFilter(boolean blur, boolean mipmap) {
    }
}
