// Stand-in for FML's ModList: which mods are loaded; the host names the mods present.
package net.neoforged.fml;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> mods = new ConcurrentHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    /** Stand-in member: the host adds a mod to the list. */
    public void add(String modId, String displayName) {
        mods.put(modId, new ModContainer(modId, displayName));
    }

    /** Stand-in member: the host takes a mod off the list. */
    public void remove(String modId) {
        mods.remove(modId);
    }
}
