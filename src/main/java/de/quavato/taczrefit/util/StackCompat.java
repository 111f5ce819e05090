/*
 * Turns an item stack's data into a portable compound tag and back. getPortableTag saves the whole
 * component patch as text plus a copy of the custom data. getCustomDataTag(CompoundTag) gets the
 * custom data back from that compound, or from a text-only tag by scanning the text, or treats the
 * tag itself as raw custom data. applyPortableTag writes the result onto a stack. Only custom data
 * is restored; the other components in the text are never reapplied.
 */
package de.quavato.taczrefit.util;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class StackCompat {
    private static final String COMPONENTS_KEY = "components";
    private static final String CUSTOM_DATA_KEY = "custom_data";
    private static final String LEGACY_CUSTOM_DATA_MARKER = "minecraft:custom_data=>";

    private StackCompat() {
    }

    public static CompoundTag getPortableTag(ItemStack stack) {
        // A stack with no changed components gives null, so a stack holding only default data
        // produces no tag.
        if (stack.isEmpty() || stack.isComponentsPatchEmpty()) {
            return null;
        }
        CompoundTag portableTag = new CompoundTag();
        // The patch is stored as its toString text, and only the custom_data entry is ever read
        // back out of it.
        portableTag.putString(COMPONENTS_KEY, stack.getComponentsPatch().toString());
        CompoundTag customData = getCustomDataTag(stack);
        if (customData != null) {
            portableTag.put(CUSTOM_DATA_KEY, customData);
        }
        return portableTag;
    }

    public static CompoundTag getCustomDataTag(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return null;
        }
        // The copy keeps the returned tag apart from the stack; empty custom data counts as
        // absent.
        CompoundTag tag = customData.copyTag();
        return tag.isEmpty() ? null : tag;
    }

    public static CompoundTag getCustomDataTag(CompoundTag portableTag) {
        if (portableTag == null || portableTag.isEmpty()) {
            return null;
        }
        // The custom_data compound is used before the text is parsed; a tag with neither key is
        // treated as raw custom data.
        if (portableTag.contains(CUSTOM_DATA_KEY, Tag.TAG_COMPOUND)) {
            CompoundTag customData = portableTag.getCompound(CUSTOM_DATA_KEY).copy();
            return customData.isEmpty() ? null : customData;
        }
        if (portableTag.contains(COMPONENTS_KEY, Tag.TAG_STRING)) {
            return parseLegacyCustomData(portableTag.getString(COMPONENTS_KEY));
        }
        return portableTag.copy();
    }

    public static void applyPortableTag(ItemStack stack, CompoundTag tag) {
        CompoundTag customData = getCustomDataTag(tag);
        // When there is no data, nothing is written, so custom data already on the stack is kept
        // and not cleared.
        if (stack == null || stack.isEmpty() || customData == null) {
            return;
        }
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(customData));
    }

    // Extracts the custom data compound from a stringified component patch.
    private static CompoundTag parseLegacyCustomData(String components) {
        int markerStart = components.indexOf(LEGACY_CUSTOM_DATA_MARKER);
        if (markerStart < 0) {
            return null;
        }
        // For text like "minecraft:custom_data=>{a:{b:1}}, ...", the search begins just past the
        // marker and finds the first brace. findCompoundEnd then returns the second closing brace,
        // and "{a:{b:1}}" is parsed. Text that cannot be parsed gives null.
        int compoundStart = components.indexOf('{', markerStart + LEGACY_CUSTOM_DATA_MARKER.length());
        if (compoundStart < 0) {
            return null;
        }
        int compoundEnd = findCompoundEnd(components, compoundStart);
        if (compoundEnd < 0) {
            return null;
        }
        try {
            return TagParser.parseTag(components.substring(compoundStart, compoundEnd + 1));
        } catch (CommandSyntaxException ignored) {
            return null;
        }
    }

    // Returns the index of the brace closing the compound opened at start, skipping quoted text; -1 if unbalanced.
    private static int findCompoundEnd(String value, int start) {
        // depth counts braces outside quotes, and start must point at an opening brace. For
        // {a:"}"}, the quoted brace is skipped, so index 6 is returned.
        int depth = 0;
        boolean quoted = false;
        boolean escaped = false;
        for (int index = start; index < value.length(); index++) {
            char current = value.charAt(index);
            if (quoted) {
                // A backslash inside quotes makes the next character literal, so \" does not end
                // the quoted text.
                if (escaped) {
                    escaped = false;
                } else if (current == '\\') {
                    escaped = true;
                } else if (current == '"') {
                    quoted = false;
                }
                continue;
            }
            if (current == '"') {
                quoted = true;
            } else if (current == '{') {
                depth++;
            } else if (current == '}' && --depth == 0) {
                return index;
            }
        }
        return -1;
    }
}
