// Stand-in for Minecraft's Language: the translation table that translatable text is resolved against.
package net.minecraft.locale;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Language {
    private static volatile Language instance = fromMap(Map.of());

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    /** Stand-in member: a language holding exactly the given key-to-text entries. */
    public static Language fromMap(Map<String, String> entries) {
        Map<String, String> copy = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return copy.getOrDefault(key, fallback);
            }
        };
    }

    /** The text for the key, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public abstract String getOrDefault(String key, String fallback);
}
