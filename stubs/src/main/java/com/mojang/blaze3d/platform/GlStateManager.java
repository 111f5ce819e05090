// Stand-in for the game's GL state holder: only the blend factor names the 3D preview passes to
// RenderSystem.blendFunc. There is no GL context here, so the values are plain labels.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {
    }

    public enum SourceFactor {
        SRC_ALPHA
    }

    public enum DestFactor {
        ONE_MINUS_SRC_ALPHA
    }
}
