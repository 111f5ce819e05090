// Stand-in for the game's item renderer. There is no 3D pipeline here: renderStatic only counts
// its calls and remembers the last stack, so the host can tell the preview drew something. GUI
// item icons are painted by GuiGraphics.renderItem instead.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private int staticRenders;
    private ItemStack lastStaticStack;

    public ItemRenderer() {
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int packedLight, int packedOverlay,
            PoseStack poseStack, MultiBufferSource bufferSource, Level level, int seed) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        this.staticRenders++;
        this.lastStaticStack = stack;
    }

    /**
     * Stand-in reader: how many non-empty stacks renderStatic was given.
     */
    public int staticRenderCount() {
        return this.staticRenders;
    }

    /**
     * Stand-in reader: the stack renderStatic was given last, or null.
     */
    public ItemStack lastStaticStack() {
        return this.lastStaticStack;
    }
}
