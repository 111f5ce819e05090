// Stand-in for TaCZ's AttachmentData: an attachment's loaded data, kept as the JSON object it was read from.
package com.tacz.guns.resource.pojo.data.attachment;

import com.google.gson.JsonObject;

public final class AttachmentData {
    private final JsonObject json;

    public AttachmentData(JsonObject json) {
        this.json = json.deepCopy();
    }

    /** Stand-in member: a copy of the data as JSON; CommonAssetsManager.GSON serializes an AttachmentData to it. */
    public JsonObject toJson() {
        return json.deepCopy();
    }
}
