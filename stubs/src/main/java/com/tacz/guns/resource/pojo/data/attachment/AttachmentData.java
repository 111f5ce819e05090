// Stand-in for TaCZ's AttachmentData: an attachment's loaded data, kept as the JSON object it was read from.
package com.tacz.guns.resource.pojo.data.attachment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class AttachmentData {
    private final JsonObject json;

    public AttachmentData(JsonObject json) {
        this.json = json.deepCopy();
    }

    public float getWeight() {
        JsonElement value = json.get("weight");
        return value != null && value.isJsonPrimitive() ? value.getAsFloat() : 0.0F;
    }

    public int getExtendedMagLevel() {
        JsonElement value = json.get("extended_mag_level");
        return value != null && value.isJsonPrimitive() ? value.getAsInt() : 0;
    }

    /** Stand-in member: a copy of the data as JSON; CommonAssetsManager.GSON serializes an AttachmentData to it. */
    public JsonObject toJson() {
        return json.deepCopy();
    }
}
