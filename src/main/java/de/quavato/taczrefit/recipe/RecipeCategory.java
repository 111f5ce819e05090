/*
 * Defines three fixed recipe categories, each pairing its display text (button label, search hint,
 * empty-list message) with a recipe folder name and a result type string, all exposed through
 * plain getters.
 */
package de.quavato.taczrefit.recipe;

public enum RecipeCategory {
    WEAPONS("Weapons", "Search weapons", "No TACZ weapons found", "gun", "gun"),
    ATTACHMENTS("Attachments", "Search attachments", "No TACZ attachments found", "attachments", "attachment"),
    AMMO("Ammo", "Search ammo", "No TACZ ammo found", "ammo", "ammo");

    private final String buttonLabel;
    private final String searchHint;
    private final String emptyMessage;
    /**
     * Folder and result type are stored separately because they differ for ATTACHMENTS
     * ("attachments" versus "attachment"), so neither can be derived from the other.
     */
    private final String recipeFolder;
    private final String resultType;

    RecipeCategory(String buttonLabel, String searchHint, String emptyMessage, String recipeFolder, String resultType) {
        this.buttonLabel = buttonLabel;
        this.searchHint = searchHint;
        this.emptyMessage = emptyMessage;
        this.recipeFolder = recipeFolder;
        this.resultType = resultType;
    }

    public String buttonLabel() {
        return this.buttonLabel;
    }

    public String searchHint() {
        return this.searchHint;
    }

    public String emptyMessage() {
        return this.emptyMessage;
    }

    public String recipeFolder() {
        return this.recipeFolder;
    }

    public String resultType() {
        return this.resultType;
    }
}
