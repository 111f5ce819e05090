// Stand-in for the game's pose stack: one plain 4x4 matrix. GuiGraphics reads it to offset and
// scale what it paints; nothing in the stand-in host moves it.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class PoseStack {
    private final Pose pose = new Pose(new Matrix4f());

    public Pose last() {
        return this.pose;
    }

    /**
     * One entry of the stack.
     */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return this.pose;
        }
    }
}
