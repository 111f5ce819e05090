// Stand-in for the game's texture manager: every id gives the same empty texture.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final AbstractTexture texture = new AbstractTexture() {
    };

    public AbstractTexture getTexture(ResourceLocation location) {
        return this.texture;
    }
}
