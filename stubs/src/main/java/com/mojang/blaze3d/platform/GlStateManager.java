// Stand-in for the game's GL state holder: only the blend factor names the 3D preview passes to
// RenderSystem.blendFunc. There is no GL context here, so the values are plain labels.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {
    }

    /**
     * Source blend factors, each with its GL enum value.
     */
    public enum SourceFactor {
        SRC_ALPHA(0x0302);

        public final int value;

        SourceFactor(int value) {
            this.value = value;
        }
    }

    /**
     * Destination blend factors, each with its GL enum value.
     */
    public enum DestFactor {
        ONE_MINUS_SRC_ALPHA(0x0303);

        public final int value;

        DestFactor(int value) {
            this.value = value;
        }
    }
}
