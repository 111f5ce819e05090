// Stand-in for TaCZ's GunData: a gun's loaded data, kept as the JSON object it was read from.
package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.JsonObject;

public final class GunData {
    private final JsonObject json;

    public GunData(JsonObject json) {
        this.json = json.deepCopy();
    }

    /** Stand-in member: a copy of the data as JSON; CommonAssetsManager.GSON serializes a GunData to it. */
    public JsonObject toJson() {
        return json.deepCopy();
    }
}
