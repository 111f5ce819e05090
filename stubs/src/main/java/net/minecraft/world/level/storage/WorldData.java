// Stand-in for Minecraft's WorldData: the world's saved data-pack configuration.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.WorldDataConfiguration;

/**
 * Here a class; Minecraft's WorldData is an interface.
 */
public class WorldData {
    private WorldDataConfiguration dataConfiguration;

    public WorldData(WorldDataConfiguration dataConfiguration) {
        this.dataConfiguration = dataConfiguration;
    }

    public WorldDataConfiguration getDataConfiguration() {
        return dataConfiguration;
    }

    public void setDataConfiguration(WorldDataConfiguration dataConfiguration) {
        this.dataConfiguration = dataConfiguration;
    }
}
