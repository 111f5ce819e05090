// Stand-in for TaCZ's ClientAmmoIndex: the client's view of one ammo entry, here its display-name key.
package com.tacz.guns.client.resource.index;

public final class ClientAmmoIndex {
    private final String name;

    public ClientAmmoIndex(String name) {
        this.name = name;
    }

    /** The translation key of the ammo's name. */
    public String getName() {
        return name;
    }
}
