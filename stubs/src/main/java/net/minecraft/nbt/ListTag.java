// Stand-in for Minecraft's ListTag: an ordered list of NBT values.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Keeps NBT tags in order and accepts mixed tag types, unlike the game's ListTag, which rejects
 * them.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        forEach(tag -> copy.add(tag.copy()));
        return copy;
    }

    @Override
    public String getAsString() {
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < size(); i++) {
            builder.append(i == 0 ? "" : ",").append(get(i).getAsString());
        }
        return builder.append(']').toString();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
