/*
 * Holds one stat override as a category, an entry id and named numeric values. The constructor
 * copies the map into an insertion-ordered map, so later changes to the caller's map do not reach
 * this object, and copy() relies on the same constructor copy.
 */
package de.quavato.taczrefit.stats;

import de.quavato.taczrefit.recipe.RecipeCategory;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class EditableStatOverride {
    private final RecipeCategory category;
    private final ResourceLocation entryId;
    private final LinkedHashMap<String, Double> values;

    public EditableStatOverride(RecipeCategory category, ResourceLocation entryId, Map<String, Double> values) {
        this.category = category;
        this.entryId = entryId;
        this.values = new LinkedHashMap<>(values);
    }

    public RecipeCategory category() {
        return category;
    }

    public ResourceLocation entryId() {
        return entryId;
    }

    public Map<String, Double> values() {
        // Map.copyOf returns an unmodifiable map, rejects null keys or values, and does not keep
        // the insertion order of the internal map.
        return Map.copyOf(values);
    }

    public String key() {
        return category.name() + "|" + entryId;
    }

    public EditableStatOverride copy() {
        return new EditableStatOverride(category, entryId, values);
    }
}
