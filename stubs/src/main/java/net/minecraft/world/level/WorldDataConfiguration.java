// Stand-in for Minecraft's WorldDataConfiguration: enabled and disabled data packs plus feature flags.
package net.minecraft.world.level;

import net.minecraft.world.flag.FeatureFlagSet;

public record WorldDataConfiguration(DataPackConfig dataPacks, FeatureFlagSet enabledFeatures) {
}
