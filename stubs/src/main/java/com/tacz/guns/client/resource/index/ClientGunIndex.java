// Stand-in for TaCZ's ClientGunIndex: the client's view of one gun entry, here its display-name key.
package com.tacz.guns.client.resource.index;

public final class ClientGunIndex {
    private final String name;

    public ClientGunIndex(String name) {
        this.name = name;
    }

    /** The translation key of the gun's name. */
    public String getName() {
        return name;
    }
}
