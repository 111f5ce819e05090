// Stand-in for Minecraft's DataPackConfig: the ids of disabled data packs; the enabled ids it is given are not read.
package net.minecraft.world.level;

import java.util.List;

public class DataPackConfig {
    private final List<String> disabled;

    public DataPackConfig(List<String> enabled, List<String> disabled) {
        this.disabled = List.copyOf(disabled);
    }

    public List<String> getDisabled() {
        return disabled;
    }
}
