// Stand-in for TaCZ's attachment index entry: display-name key and the id of its data file.
package com.tacz.guns.resource.pojo;

import net.minecraft.resources.ResourceLocation;

public final class AttachmentIndexPOJO {
    private final String name;
    private final ResourceLocation data;

    public AttachmentIndexPOJO(String name, ResourceLocation data) {
        this.name = name;
        this.data = data;
    }

    /** The translation key of the attachment's name. */
    public String getName() {
        return name;
    }

    /** The id of the attachment's data, read from data/<ns>/data/attachments/<path>.json. */
    public ResourceLocation getData() {
        return data;
    }
}
