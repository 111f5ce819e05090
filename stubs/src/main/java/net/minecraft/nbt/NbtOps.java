// Stand-in for Minecraft's NbtOps: converts NBT tags into another data format.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the game's NbtOps, this is not itself a DynamicOps; it only converts tags outward.
 */
public final class NbtOps {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    public <U> U convertTo(DynamicOps<U> ops, Tag tag) {
        if (tag instanceof CompoundTag compound) {
            Map<String, U> values = new LinkedHashMap<>();
            compound.getAllKeys().forEach(key -> values.put(key, convertTo(ops, compound.get(key))));
            return ops.createMap(values);
        }
        if (tag instanceof ListTag list) {
            List<U> values = new ArrayList<>();
            list.forEach(element -> values.add(convertTo(ops, element)));
            return ops.createList(values);
        }
        if (tag instanceof NumericTag number) {
            return ops.createNumeric(number.value());
        }
        return ops.createString(((StringTag) tag).value());
    }
}
