// Stand-in for TaCZ's ammo index entry: display-name key and stack size.
package com.tacz.guns.resource.pojo;

public final class AmmoIndexPOJO {
    private final String name;
    private final int stackSize;

    public AmmoIndexPOJO(String name, int stackSize) {
        this.name = name;
        this.stackSize = stackSize;
    }

    /** The translation key of the ammo's name. */
    public String getName() {
        return name;
    }

    public int getStackSize() {
        return stackSize;
    }
}
