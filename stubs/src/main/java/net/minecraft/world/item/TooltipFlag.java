// Stand-in for Minecraft's TooltipFlag: whether tooltips are built in normal or advanced mode.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = Default.NORMAL;
    TooltipFlag ADVANCED = Default.ADVANCED;

    boolean isAdvanced();

    boolean isCreative();

    record Default(boolean advanced, boolean creative) implements TooltipFlag {
        public static final Default NORMAL = new Default(false, false);
        public static final Default ADVANCED = new Default(true, false);

        @Override
        public boolean isAdvanced() {
            return advanced;
        }

        @Override
        public boolean isCreative() {
            return creative;
        }

        public Default asCreative() {
            return new Default(advanced, true);
        }
    }
}
