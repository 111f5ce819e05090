// Stand-in for the game's vertex buffer provider. No vertices are built in the stand-in host, so
// flushing a batch does nothing.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    /**
     * The immediate buffer source the renderer hands out.
     */
    class BufferSource implements MultiBufferSource {
        public void endBatch() {
        }
    }
}
