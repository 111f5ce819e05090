// Stand-in for the game's texture manager: hands out one texture object per id, made on first
// request, so filter settings stick to the id.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new LinkedHashMap<>();

    public TextureManager() {
    }

    public AbstractTexture getTexture(ResourceLocation location) {
        return this.textures.computeIfAbsent(location,
                id -> TextureAtlas.LOCATION_BLOCKS.equals(id) ? new TextureAtlas(id) : new PlainTexture());
    }

    /**
     * A texture with nothing but its filter flags.
     */
    private static final class PlainTexture extends AbstractTexture {
    }
}
