// Stand-in for TaCZ's gun index entry: display-name key and the id of the gun's data file.
package com.tacz.guns.resource.pojo;

import net.minecraft.resources.ResourceLocation;

public final class GunIndexPOJO {
    private final String name;
    private final ResourceLocation data;

    public GunIndexPOJO(String name, ResourceLocation data) {
        this.name = name;
        this.data = data;
    }

    /** The translation key of the gun's name. */
    public String getName() {
        return name;
    }

    /** The id of the gun's data, read from data/<ns>/data/guns/<path>.json. */
    public ResourceLocation getData() {
        return data;
    }
}
