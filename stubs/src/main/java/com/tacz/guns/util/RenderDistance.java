// Stand-in for TaCZ's RenderDistance: GUI render bookkeeping, a no-op here.
package com.tacz.guns.util;

public final class RenderDistance {
    private RenderDistance() {
    }

    /** Marks that an item is being drawn in a GUI this frame; nothing to do in the stand-in. */
    public static void markGuiRenderTimestamp() {
    }
}
