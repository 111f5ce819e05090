// Stand-in for DataFixerUpper's DynamicOps: builds values of one data format (here only what NBT conversion needs).
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T createNumeric(Number value);

    T createString(String value);

    T createList(List<T> values);

    T createMap(Map<String, T> values);
}
