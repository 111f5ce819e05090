// Stand-in for TaCZ's CommonAssetsManager: the shared GSON and the loaded gun, attachment and ammo indexes.
package com.tacz.guns.resource;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.tacz.guns.client.resource.ClientIndexManager;
import com.tacz.guns.client.resource.index.ClientAmmoIndex;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.resource.index.CommonAmmoIndex;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.AmmoIndexPOJO;
import com.tacz.guns.resource.pojo.AttachmentIndexPOJO;
import com.tacz.guns.resource.pojo.GunIndexPOJO;
import com.tacz.guns.resource.pojo.data.attachment.AttachmentData;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds gun, attachment and ammo indexes in static maps sorted by id, which loadIndex fills from
 * an index JSON (a missing array counts as empty) and the data files that dataReader returns, also
 * adding a client index entry under the same id; a missing data file throws JsonParseException,
 * leaving entries already loaded in place; lookups give an empty Optional for a null or unknown
 * id, and GSON writes GunData and AttachmentData as their toJson copies and ResourceLocation as
 * its string.
 */
public final class CommonAssetsManager {
    /** Pretty-printing GSON that writes loaded gun and attachment data back as their JSON. */
    public static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .registerTypeAdapter(GunData.class, (JsonSerializer<GunData>) (data, type, context) -> data.toJson())
            .registerTypeAdapter(AttachmentData.class, (JsonSerializer<AttachmentData>) (data, type, context) -> data.toJson())
            .registerTypeAdapter(ResourceLocation.class,
                    (JsonSerializer<ResourceLocation>) (id, type, context) -> new JsonPrimitive(id.toString()))
            .create();

    private static final Map<ResourceLocation, CommonGunIndex> GUNS = new ConcurrentSkipListMap<>();
    private static final Map<ResourceLocation, CommonAttachmentIndex> ATTACHMENTS = new ConcurrentSkipListMap<>();
    private static final Map<ResourceLocation, CommonAmmoIndex> AMMO = new ConcurrentSkipListMap<>();

    private CommonAssetsManager() {
    }

    public static Optional<CommonGunIndex> getGunIndex(ResourceLocation gunId) {
        return gunId == null ? Optional.empty() : Optional.ofNullable(GUNS.get(gunId));
    }

    public static Optional<CommonAttachmentIndex> getAttachmentIndex(ResourceLocation attachmentId) {
        return attachmentId == null ? Optional.empty() : Optional.ofNullable(ATTACHMENTS.get(attachmentId));
    }

    public static Optional<CommonAmmoIndex> getAmmoIndex(ResourceLocation ammoId) {
        return ammoId == null ? Optional.empty() : Optional.ofNullable(AMMO.get(ammoId));
    }

    public static Set<Map.Entry<ResourceLocation, CommonGunIndex>> getAllGuns() {
        return Collections.unmodifiableSet(GUNS.entrySet());
    }

    public static Set<Map.Entry<ResourceLocation, CommonAttachmentIndex>> getAllAttachments() {
        return Collections.unmodifiableSet(ATTACHMENTS.entrySet());
    }

    public static Set<Map.Entry<ResourceLocation, CommonAmmoIndex>> getAllAmmo() {
        return Collections.unmodifiableSet(AMMO.entrySet());
    }

    /**
     * Stand-in member: fills the common and client indexes from the host's index JSON, which has
     * arrays "guns" and "attachments" of {id, name, data} and "ammo" of {id, name}.
     * dataReader gives the JSON of a data file by its classpath-relative path under the pack's
     * data folder ("<ns>/data/guns/<path>.json"), or null when it is missing; a missing data file
     * is an error.
     */
    public static void loadIndex(JsonObject index, Function<String, JsonObject> dataReader) {
        for (JsonElement element : array(index, "guns")) {
            JsonObject entry = element.getAsJsonObject();
            ResourceLocation id = ResourceLocation.parse(entry.get("id").getAsString());
            ResourceLocation dataId = entry.has("data") ? ResourceLocation.parse(entry.get("data").getAsString()) : id;
            String name = entry.get("name").getAsString();
            GunIndexPOJO pojo = new GunIndexPOJO(name, dataId);
            GunData data = new GunData(readData(dataReader, dataId, "guns"));
            GUNS.put(id, new CommonGunIndex(pojo, data));
            ClientIndexManager.GUN_INDEX.put(id, new ClientGunIndex(name));
        }
        for (JsonElement element : array(index, "attachments")) {
            JsonObject entry = element.getAsJsonObject();
            ResourceLocation id = ResourceLocation.parse(entry.get("id").getAsString());
            ResourceLocation dataId = entry.has("data") ? ResourceLocation.parse(entry.get("data").getAsString()) : id;
            String name = entry.get("name").getAsString();
            AttachmentIndexPOJO pojo = new AttachmentIndexPOJO(name, dataId);
            AttachmentData data = new AttachmentData(readData(dataReader, dataId, "attachments"));
            ATTACHMENTS.put(id, new CommonAttachmentIndex(pojo, data));
            ClientIndexManager.ATTACHMENT_INDEX.put(id, new ClientAttachmentIndex(name));
        }
        for (JsonElement element : array(index, "ammo")) {
            JsonObject entry = element.getAsJsonObject();
            ResourceLocation id = ResourceLocation.parse(entry.get("id").getAsString());
            String name = entry.get("name").getAsString();
            AMMO.put(id, new CommonAmmoIndex(new AmmoIndexPOJO(name)));
            ClientIndexManager.AMMO_INDEX.put(id, new ClientAmmoIndex(name));
        }
    }

    private static JsonObject readData(Function<String, JsonObject> dataReader, ResourceLocation dataId, String folder) {
        String path = dataId.getNamespace() + "/data/" + folder + "/" + dataId.getPath() + ".json";
        JsonObject data = dataReader.apply(path);
        if (data == null) {
            throw new JsonParseException("Missing TaCZ data file " + path);
        }
        return data;
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : new JsonArray();
    }
}
