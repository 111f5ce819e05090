// Stand-in for the game's vertex buffer provider. No vertices are built in the stand-in host;
// BufferSource only counts how often its batch was flushed.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    /**
     * The immediate buffer source the renderer hands out.
     */
    class BufferSource implements MultiBufferSource {
        private int batchesEnded;

        public BufferSource() {
        }

        public void endBatch() {
            this.batchesEnded++;
        }

        /**
         * Stand-in reader: how many times endBatch ran.
         */
        public int batchesEnded() {
            return this.batchesEnded;
        }
    }
}
