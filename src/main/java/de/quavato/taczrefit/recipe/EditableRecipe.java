/*
 * Holds one editable gun smith recipe: a category and result id, which together form its key, an
 * ingredient list, a result count of at least one, an enabled flag and an optional result NBT tag.
 * The result tag is copied on the way in and on every read, so callers cannot change a stored
 * recipe's tag, while ingredients() hands out the recipe's own list.
 */
package de.quavato.taczrefit.recipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class EditableRecipe {
    private final RecipeCategory category;
    private final ResourceLocation resultId;
    private final List<IngredientEntry> ingredients;
    private final CompoundTag resultTag;
    private int resultCount;
    private boolean enabled;

    /**
     * The shorter constructors default enabled to true and the result tag to null.
     */
    public EditableRecipe(RecipeCategory category, ResourceLocation resultId, List<IngredientEntry> ingredients, int resultCount) {
        this(category, resultId, ingredients, resultCount, true);
    }

    public EditableRecipe(RecipeCategory category, ResourceLocation resultId, List<IngredientEntry> ingredients, int resultCount, boolean enabled) {
        this(category, resultId, ingredients, resultCount, enabled, null);
    }

    public EditableRecipe(RecipeCategory category, ResourceLocation resultId, List<IngredientEntry> ingredients, int resultCount, boolean enabled, CompoundTag resultTag) {
        this.category = category;
        this.resultId = resultId;
        this.ingredients = new ArrayList<>(ingredients);
        this.resultTag = resultTag == null ? null : resultTag.copy();
        // Counts below one become one, e.g. 0 or -3 give 1 while 5 stays 5; setResultCount applies
        // the same clamp.
        this.resultCount = Math.max(1, resultCount);
        this.enabled = enabled;
    }

    public RecipeCategory category() {
        return category;
    }

    public ResourceLocation resultId() {
        return resultId;
    }

    public List<IngredientEntry> ingredients() {
        return ingredients;
    }

    public int resultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = Math.max(1, resultCount);
    }

    public CompoundTag resultTag() {
        return resultTag == null ? null : resultTag.copy();
    }

    public boolean hasResultTag() {
        return resultTag != null && !resultTag.isEmpty();
    }

    public boolean enabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The copy gets its own ingredient list and tag copy, sharing only the ingredient entries
     * themselves.
     */
    public EditableRecipe copy() {
        return new EditableRecipe(category, resultId, ingredients, resultCount, enabled, resultTag);
    }

    public EditableRecipe withResultTag(CompoundTag resultTag) {
        return new EditableRecipe(category, resultId, ingredients, resultCount, enabled, resultTag);
    }

    /**
     * Identifies a recipe by category plus result, e.g. WEAPONS|example:rifle; ingredients, count
     * and tag do not affect it, so two recipes for the same result in one category share a key.
     */
    public String key() {
        return category.name() + "|" + resultId;
    }
}
