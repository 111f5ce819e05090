// Stand-in for Minecraft's FeatureFlagSet: carried through unchanged; no features are modelled.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    public static final FeatureFlagSet VANILLA = new FeatureFlagSet();

    private FeatureFlagSet() {
    }
}
