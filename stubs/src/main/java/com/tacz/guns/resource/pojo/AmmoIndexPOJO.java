// Stand-in for TaCZ's ammo index entry: display-name key.
package com.tacz.guns.resource.pojo;

public final class AmmoIndexPOJO {
    private final String name;

    public AmmoIndexPOJO(String name) {
        this.name = name;
    }

    /** The translation key of the ammo's name. */
    public String getName() {
        return name;
    }
}
