// Stand-in for a loaded texture: no pixels, only the filter flags callers set on it.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    protected boolean blur;
    protected boolean mipmap;

    /**
     * Picks linear (blur) or nearest sampling, with or without mipmaps.
     */
    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    /**
     * Stand-in reader for the blur flag.
     */
    public boolean isBlur() {
        return this.blur;
    }

    /**
     * Stand-in reader for the mipmap flag.
     */
    public boolean isMipmap() {
        return this.mipmap;
    }
}
