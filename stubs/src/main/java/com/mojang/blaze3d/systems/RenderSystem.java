// Stand-in for the game's render state front end. There is no GL here: the calls the 3D preview
// makes only keep plain state (scissor box, bound texture, blend and depth flags, shader colour and
// the model-view matrix stack) so the host can look at it afterwards.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);
    private static final Matrix4f APPLIED_MODEL_VIEW = new Matrix4f();
    private static final ResourceLocation[] SHADER_TEXTURES = new ResourceLocation[12];
    private static final float[] SHADER_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};
    private static int[] scissor;
    private static boolean blend;
    private static boolean depthTest;
    private static GlStateManager.SourceFactor blendSource = GlStateManager.SourceFactor.SRC_ALPHA;
    private static GlStateManager.DestFactor blendDest = GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA;

    private RenderSystem() {
    }

    /**
     * Remembers the scissor box in framebuffer pixels (x, y from the bottom left, width, height).
     */
    public static void enableScissor(int x, int y, int width, int height) {
        scissor = new int[] {x, y, width, height};
    }

    public static void disableScissor() {
        scissor = null;
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        if (unit >= 0 && unit < SHADER_TEXTURES.length) {
            SHADER_TEXTURES[unit] = texture;
        }
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
        blendSource = source;
        blendDest = dest;
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        SHADER_COLOR[0] = red;
        SHADER_COLOR[1] = green;
        SHADER_COLOR[2] = blue;
        SHADER_COLOR[3] = alpha;
    }

    /**
     * The one model-view stack, shared by every caller as in a single render thread.
     */
    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    /**
     * Copies the top of the model-view stack into the matrix "in use".
     */
    public static void applyModelViewMatrix() {
        APPLIED_MODEL_VIEW.set(MODEL_VIEW_STACK);
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    // Stand-in readers for the host and tests.

    /**
     * The scissor box set last, or null when scissoring is off.
     */
    public static int[] scissorBox() {
        return scissor == null ? null : scissor.clone();
    }

    public static ResourceLocation shaderTexture(int unit) {
        return unit >= 0 && unit < SHADER_TEXTURES.length ? SHADER_TEXTURES[unit] : null;
    }

    public static boolean isBlendEnabled() {
        return blend;
    }

    public static boolean isDepthTestEnabled() {
        return depthTest;
    }

    public static GlStateManager.SourceFactor blendSourceFactor() {
        return blendSource;
    }

    public static GlStateManager.DestFactor blendDestFactor() {
        return blendDest;
    }

    public static float[] shaderColor() {
        return SHADER_COLOR.clone();
    }

    /**
     * A copy of the matrix applyModelViewMatrix put in use last.
     */
    public static Matrix4f appliedModelViewMatrix() {
        return new Matrix4f(APPLIED_MODEL_VIEW);
    }
}
