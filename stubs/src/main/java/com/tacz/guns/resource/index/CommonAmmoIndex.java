// Stand-in for TaCZ's CommonAmmoIndex: an ammo type's index entry.
package com.tacz.guns.resource.index;

import com.tacz.guns.resource.pojo.AmmoIndexPOJO;

public final class CommonAmmoIndex {
    private final AmmoIndexPOJO pojo;

    public CommonAmmoIndex(AmmoIndexPOJO pojo) {
        this.pojo = pojo;
    }

    public AmmoIndexPOJO getPojo() {
        return pojo;
    }
}
