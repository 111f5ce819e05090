// Stand-in for the game's pose stack: a stack of plain 4x4 matrices. GuiGraphics reads the top
// matrix to offset and scale what it paints; nothing else looks at it in the stand-in host.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        this.poses.addLast(new Pose(new Matrix4f()));
    }

    /**
     * Saves a copy of the current matrix; the matching popPose returns to it.
     */
    public void pushPose() {
        this.poses.addLast(new Pose(new Matrix4f(last().pose())));
    }

    /**
     * Drops the matrix pushed last. The bottom matrix is never removed.
     */
    public void popPose() {
        if (this.poses.size() > 1) {
            this.poses.removeLast();
        }
    }

    public Pose last() {
        return this.poses.getLast();
    }

    public void translate(float x, float y, float z) {
        last().pose().translate(x, y, z);
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        last().pose().scale(x, y, z);
    }

    public void mulPose(Quaternionf rotation) {
        last().pose().rotate(rotation);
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
