// Stand-in for Minecraft's TooltipFlag: the mode tooltips are built in; the host has only normal mode.
package net.minecraft.world.item;

public interface TooltipFlag {
    record Default(boolean advanced) implements TooltipFlag {
        public static final Default NORMAL = new Default(false);
    }
}
