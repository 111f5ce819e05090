// Stand-in for FML's ModContainer: a loaded mod and its metadata.
package net.neoforged.fml;

import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo modInfo;

    /**
     * Built from two strings here, unlike FML, which takes an IModInfo.
     */
    public ModContainer(String modId, String displayName) {
        this.modInfo = new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }
        };
    }

    public IModInfo getModInfo() {
        return modInfo;
    }
}
