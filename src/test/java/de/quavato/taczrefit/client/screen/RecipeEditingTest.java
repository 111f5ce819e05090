/*
 * Walks through the refit screen the way an operator uses it: tabs, search, list tooltips and
 * browser scrolling; editing, saving and resetting an ammo recipe through the server; and
 * favourites that last across reopening and a restart. The screen's layout is read by reflection
 * on its private methods and fields, so the clicks land on the coordinates the screen itself
 * computes. Renaming any of those members breaks these tests. The helpers turn browser and recipe
 * slot indexes into screen points from that layout.
 */
package de.quavato.taczrefit.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quavato.taczrefit.TaczRefit;
import de.quavato.taczrefit.recipe.EditableRecipe;
import de.quavato.taczrefit.recipe.IngredientEntry;
import de.quavato.taczrefit.recipe.RecipeCategory;
import de.quavato.taczrefit.recipe.WeaponRecipeStore;

import host.ScreenInput;
import host.StandInHost;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J3 to J6 and J14: browsing and editing recipes on the refit screen as an operator does. */
class RecipeEditingTest {
    private static final ResourceLocation AMMO_9MM = ResourceLocation.fromNamespaceAndPath("tacz", "9mm");

    @TempDir
    Path folder;

    @Test
    void browsingTabsSearchScrollTooltipsHudAndClose() throws Exception {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        TaczRefitScreen screen = open(host);
        // The opening tab lists three entries, and while the screen is open no HUD layer is drawn.
        assertEquals(3, entries(screen).size());
        assertEquals(List.of(), host.drawHud());

        // The field is read once and holds the same box across tab switches, as the searches below
        // show.
        EditBox search = (EditBox) field(screen, "entrySearchBox");
        ScreenInput.clickButton("Attachments");
        assertEquals(2, entries(screen).size());
        assertTrue(host.render(0, 0).drawnText().contains(RecipeCategory.ATTACHMENTS.searchHint()));
        ScreenInput.clickButton("Ammo");
        assertTrue(host.render(0, 0).drawnText().contains(RecipeCategory.AMMO.searchHint()));
        // The search ignores case: GAUGE narrows the list to 12g, and the full id narrows it to
        // 9mm.
        ScreenInput.typeInto(search, "GAUGE");
        assertEquals(List.of(ResourceLocation.fromNamespaceAndPath("tacz", "12g")), entries(screen));
        ScreenInput.typeInto(search, "tacz:9mm");
        assertEquals(List.of(AMMO_9MM), entries(screen));
        // Hovering the first list row shows its id in the tooltip.
        assertTrue(host.render(layout(screen, "entryPanelX") + 10, layout(screen, "listContentY") + 5).drawnText().contains("tacz:9mm"));

        // The item browser scrolls by wheel a row at a time and by its scrollbar.
        int columns = layout(screen, "itemBrowserColumns");
        int browserX = layout(screen, "browserPanelX");
        int browserWidth = layout(screen, "browserPanelWidth");
        int listY = layout(screen, "listPanelY");
        int listHeight = layout(screen, "listPanelHeight");
        // One wheel notch down moves one row, which raises itemScroll by the column count. So
        // itemScroll counts items, not rows.
        screen.mouseScrolled(browserX + browserWidth / 2.0, listY + listHeight / 2.0, 0, -1);
        assertEquals(columns, field(screen, "itemScroll"));
        // An x inside the scrollbar strip near the panel's right edge.
        double barX = browserX + browserWidth - 4 - 3;
        // Pressing low on the bar and dragging up by the whole list height brings the scroll back
        // to 0.
        screen.mouseClicked(barX, listY + listHeight - 5, 0);
        screen.mouseDragged(barX, listY, 0, 0, -listHeight);
        screen.mouseReleased(barX, listY, 0);
        assertEquals(0, field(screen, "itemScroll"));
        // A plain click low on the track jumps to the last scroll position.
        ScreenInput.click(barX, listY + listHeight - 5, 0);
        assertEquals(layout(screen, "maxItemScroll"), field(screen, "itemScroll"));

        ScreenInput.clickButton("Close");
        assertNull(host.client.screen);
        assertEquals(StandInHost.HUD_LAYERS, host.drawHud());
        // Any other screen keeps the HUD drawn. Only the refit screen hides it.
        host.client.setScreen(new ConfirmScreen(yes -> { }, net.minecraft.network.chat.Component.literal("Other"), null));
        assertEquals(StandInHost.HUD_LAYERS, host.drawHud());
    }

    @Test
    void ammoRecipeIsEditedSavedAndResetThroughTheServer() throws Exception {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        // A roomy window: below about 620 scaled units the output and count boxes overlap.
        host.client.getWindow().setGuiScaledSize(854, 480);
        TaczRefitScreen screen = open(host);
        ScreenInput.clickButton("Ammo");
        ScreenInput.typeInto((EditBox) field(screen, "entrySearchBox"), "9mm");
        // Clicks the first list row, which after the search is 9mm, to select it for editing.
        ScreenInput.click(layout(screen, "entryPanelX") + 10, layout(screen, "listContentY") + 5, 0);
        // The base recipe has two ingredients, so ingredients added later land at index 2 and
        // beyond.
        EditableRecipe base = screen.detailRecipe(RecipeCategory.AMMO, AMMO_9MM);
        assertEquals(2, base.ingredients().size());

        // On the settings page, clicks where the hidden browser and recipe grid lie change nothing.
        ScreenInput.clickButton("\u2699");
        // Where slot 0 would be with two shown. The clicks at its corner and on the browser must
        // not reach the hidden widgets.
        int[] hidden = recipeSlot(screen, 0, 2);
        ScreenInput.click(hidden[0] + 30, hidden[1] + 3, 0);
        ScreenInput.click(browserSlot(screen, 0)[0], browserSlot(screen, 0)[1], 0);
        ScreenInput.clickButton("Back");
        assertEquals(describe(base), describe(screen.detailRecipe(RecipeCategory.AMMO, AMMO_9MM)));

        // The mode button cycles Items, Tags, Favorites; the search finds by name, @mod and #tag.
        EditBox itemSearch = (EditBox) field(screen, "itemSearchBox");
        // The button shows the current mode, and a click moves to the next one, so Items, Tags,
        // Favorites takes it round to Items again.
        ScreenInput.clickButton("Items");
        ScreenInput.clickButton("Tags");
        ScreenInput.clickButton("Favorites");
        ScreenInput.typeInto(itemSearch, "@tacz");
        assertTrue(browserCount(screen) > 0);
        ScreenInput.typeInto(itemSearch, "redstone dust");
        assertEquals(1, browserCount(screen));
        // In Items mode this appends redstone as the third ingredient.
        ScreenInput.click(browserSlot(screen, 0)[0], browserSlot(screen, 0)[1], 0);
        // Moves from Items to Tags, so the next search matches tag ids and the click adds a tag.
        ScreenInput.clickButton("Items");
        ScreenInput.typeInto(itemSearch, "#gunpowders");
        assertEquals(1, browserCount(screen));
        ScreenInput.click(browserSlot(screen, 0)[0], browserSlot(screen, 0)[1], 0);
        List<IngredientEntry> ingredients = screen.detailRecipe(RecipeCategory.AMMO, AMMO_9MM).ingredients();
        // Clicks append in order: redstone goes after the two base ingredients at index 2, and the
        // tag goes at index 3.
        assertEquals("minecraft:redstone", ingredients.get(2).ingredientId().toString());
        assertTrue(ingredients.get(3).isItemTag());

        // Select the third slot, type 5 and Apply; remove the first slot by its corner x.
        int[] slot = recipeSlot(screen, 2, 4);
        ScreenInput.click(slot[0] + 5, slot[1] + 20, 0);
        ScreenInput.typeInto((EditBox) field(screen, "countEditBox"), "5");
        ScreenInput.clickButton("Apply");
        int[] first = recipeSlot(screen, 0, 4);
        // A click at the corner of slot 0 removes it. The slot set to 5 moves to index 1, and
        // three ingredients remain.
        ScreenInput.click(first[0] + 30, first[1] + 3, 0);
        ScreenInput.typeInto((EditBox) field(screen, "resultCountEditBox"), "32");
        // Turns the recipe off, which the store records as enabled false.
        ScreenInput.clickButton("Enabled");
        ScreenInput.clickButton("Save");
        host.tick();

        EditableRecipe stored = WeaponRecipeStore.load(host.server).getRecipes().get(0);
        assertEquals(3, stored.ingredients().size());
        assertEquals(5, stored.ingredients().get(1).count());
        assertEquals(32, stored.resultCount());
        assertFalse(stored.enabled());
        // Saving writes a world datapack named tacz_refit, selects it as file/tacz_refit and
        // reloads once.
        Path pack = host.server.getWorldPath(net.minecraft.world.level.storage.LevelResource.DATAPACK_DIR).resolve("tacz_refit");
        assertTrue(Files.readString(pack.resolve("pack.mcmeta")).contains("48"));
        assertTrue(Files.readString(pack.resolve("data/tacz/recipe/ammo/9mm.json")).contains("neoforge:false"));
        assertTrue(host.server.getPackRepository().getSelectedIds().contains("file/tacz_refit"));
        assertEquals(1, host.server.reloadCount());
        assertEquals(List.of("TACZ Refit opened.", "Saved recipe: tacz:9mm. Use /reload to apply."), host.operator.chatLines());

        // Eight ingredients at most: further clicks add nothing.
        for (int click = 0; click < 7; click++) {
            ScreenInput.click(browserSlot(screen, 0)[0], browserSlot(screen, 0)[1], 0);
        }
        // Three ingredients plus seven clicks would make ten, but the cap holds the list at eight.
        assertEquals(8, screen.detailRecipe(RecipeCategory.AMMO, AMMO_9MM).ingredients().size());

        ScreenInput.clickButton("Reset");
        assertInstanceOf(ConfirmScreen.class, host.client.screen);
        // No keeps the edits on screen. Yes then resets and returns to the refit screen.
        ScreenInput.clickButton("No");
        assertEquals(8, screen.detailRecipe(RecipeCategory.AMMO, AMMO_9MM).ingredients().size());
        ScreenInput.clickButton("Reset");
        ScreenInput.clickButton("Yes");
        assertEquals(screen, host.client.screen);
        // The reset restores the base recipe on screen and removes the stored recipe on the
        // server.
        assertEquals(describe(base), describe(screen.detailRecipe(RecipeCategory.AMMO, AMMO_9MM)));
        host.tick();
        assertTrue(WeaponRecipeStore.load(host.server).getRecipes().isEmpty());
        assertEquals("Reset and applied TACZ Refit recipe: tacz:9mm.", host.operator.chatLines().get(2));
        assertEquals(List.of("Reset TACZ Refit recipe: tacz:9mm."), host.client.player.chatLines());
    }

    @Test
    void favouritesAreStarredListedAndKeptAcrossReopenAndRestart() throws Exception {
        // The game directory is the subfolder first, so favourites are written under first/config.
        StandInHost host = StandInHost.start(folder.resolve("first"), TaczRefit.class);
        TaczRefitScreen screen = open(host);
        ScreenInput.clickButton("Ammo");
        ScreenInput.typeInto((EditBox) field(screen, "itemSearchBox"), "stick");
        int[] slot = browserSlot(screen, 0);
        // Button 1, the right click, toggles the stick as a favourite, and the star glyph then
        // renders.
        ScreenInput.click(slot[0], slot[1], 1);
        assertTrue(host.render(0, 0).drawnText().contains("\u2605"));
        // Moves to Tags mode, so the search and the right click at the same slot favourite the
        // iron ingot tag.
        ScreenInput.clickButton("Items");
        ScreenInput.typeInto((EditBox) field(screen, "itemSearchBox"), "ingots/iron");
        ScreenInput.click(slot[0], slot[1], 1);

        ScreenInput.clickButton("Close");
        // A reopened screen starts in Items mode, so the two clicks reach Favorites, which lists
        // both saved entries.
        screen = open(host);
        ScreenInput.clickButton("Ammo");
        ScreenInput.clickButton("Items");
        ScreenInput.clickButton("Tags");
        assertEquals(2, browserCount(screen));

        // A restart: a new game in another folder that holds the same config folder.
        Path favorites = Path.of("config", "tacz_refit", "favorites.json");
        // A different game directory gives FavoriteBrowserStore another file path, so it reads the
        // favourites again rather than using those it has in memory.
        Path restarted = folder.resolve("second");
        Files.createDirectories(restarted.resolve(favorites).getParent());
        Files.copy(folder.resolve("first").resolve(favorites), restarted.resolve(favorites));
        StandInHost again = StandInHost.start(restarted, TaczRefit.class);
        screen = open(again);
        ScreenInput.clickButton("Ammo");
        ScreenInput.clickButton("Items");
        ScreenInput.clickButton("Tags");
        // entries lists items before tags, so index 1 is the tag favourite.
        List<FavoriteBrowserStore.Entry> listed = FavoriteBrowserStore.entries(screen.detailItemStacks(), screen.detailItemTags());
        assertEquals(2, browserCount(screen));
        assertEquals("c:ingots/iron", listed.get(1).tagId().toString());
        // A right click in Favorites mode removes the first favourite, leaving one.
        ScreenInput.click(slot[0], slot[1], 1);
        assertEquals(1, browserCount(screen));
    }

    private static TaczRefitScreen open(StandInHost host) {
        host.runCommand(host.operator, "/taczrefit");
        // Allows up to 10 ticks for the command to open the screen.
        for (int tick = 0; tick < 10 && host.client.screen == null; tick++) {
            host.tick();
        }
        return assertInstanceOf(TaczRefitScreen.class, host.client.screen);
    }

    private static List<String> describe(EditableRecipe recipe) {
        return recipe.ingredients().stream().map(entry -> entry.ingredientId() + " x" + entry.count()).toList();
    }

    @SuppressWarnings("unchecked")
    private static List<ResourceLocation> entries(TaczRefitScreen screen) throws Exception {
        return (List<ResourceLocation>) invoke(screen, "getFilteredEntries");
    }

    private static int browserCount(TaczRefitScreen screen) throws Exception {
        return layout(screen, "itemBrowserEntryCount");
    }

    /** The centre of the browser slot at the given visible index. */
    private static int[] browserSlot(TaczRefitScreen screen, int index) throws Exception {
        int columns = layout(screen, "itemBrowserColumns");
        // Slots are 30 px apart and the grid is centred in the panel. For example, 5 columns in a
        // 170 px panel start 10 px in. Adding 14 aims at the slot's middle.
        int startX = layout(screen, "browserPanelX") + (layout(screen, "browserPanelWidth") - columns * 30) / 2;
        return new int[] {startX + index % columns * 30 + 14, layout(screen, "listContentY") + index / columns * 30 + 14};
    }

    /** The top-left corner of the recipe slot at the given index among the shown ingredients. */
    private static int[] recipeSlot(TaczRefitScreen screen, int index, int shown) throws Exception {
        int columns = layout(screen, "recipeColumns");
        int row = index / columns;
        // A row that is only partly filled counts just its own slots, at least one. For example, 4
        // columns with 2 shown gives 2 for row 0, which is the count recipeRowStartX centres by.
        int rowSlots = Math.max(1, Math.min(columns, shown - row * columns));
        Method startX = TaczRefitScreen.class.getDeclaredMethod("recipeRowStartX", int.class);
        startX.setAccessible(true);
        // Recipe slots are 36 px apart in both directions, measured from recipeGridY.
        return new int[] {(int) startX.invoke(screen, rowSlots) + index % columns * 36, layout(screen, "recipeGridY") + row * 36};
    }

    private static int layout(TaczRefitScreen screen, String method) throws Exception {
        return (int) invoke(screen, method);
    }

    private static Object invoke(TaczRefitScreen screen, String name) throws Exception {
        // getDeclaredMethod reaches the private layout methods, and invoke passes on whatever they
        // return.
        Method method = TaczRefitScreen.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(screen);
    }

    private static Object field(TaczRefitScreen screen, String name) throws Exception {
        // Reads private fields of the screen, such as its edit boxes and itemScroll, as they are
        // now.
        Field field = TaczRefitScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }
}
