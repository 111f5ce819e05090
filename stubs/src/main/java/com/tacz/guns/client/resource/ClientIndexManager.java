// Stand-in for TaCZ's ClientIndexManager: the guns, attachments and ammo the client knows, by id, filled at bootstrap.
package com.tacz.guns.client.resource;

import com.tacz.guns.client.resource.index.ClientAmmoIndex;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.client.resource.index.ClientGunIndex;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

import net.minecraft.resources.ResourceLocation;

public final class ClientIndexManager {
    // Sorted by id, so listings come in a fixed order.
    public static final Map<ResourceLocation, ClientGunIndex> GUN_INDEX = new ConcurrentSkipListMap<>();
    public static final Map<ResourceLocation, ClientAttachmentIndex> ATTACHMENT_INDEX = new ConcurrentSkipListMap<>();
    public static final Map<ResourceLocation, ClientAmmoIndex> AMMO_INDEX = new ConcurrentSkipListMap<>();

    private ClientIndexManager() {
    }

    public static Set<Map.Entry<ResourceLocation, ClientGunIndex>> getAllGuns() {
        return Collections.unmodifiableSet(GUN_INDEX.entrySet());
    }

    public static Set<Map.Entry<ResourceLocation, ClientAttachmentIndex>> getAllAttachments() {
        return Collections.unmodifiableSet(ATTACHMENT_INDEX.entrySet());
    }

    public static Set<Map.Entry<ResourceLocation, ClientAmmoIndex>> getAllAmmo() {
        return Collections.unmodifiableSet(AMMO_INDEX.entrySet());
    }
}
