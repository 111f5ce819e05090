/*
 * Drives TaczStatEditorScreen, reached from TaczRefitScreen, by clicks, typing and host ticks, and
 * checks its state through private fields and layout methods read by reflection (get and call). A
 * test opens the refit screen with openRefit, then enters the editor for a list row with
 * openByEditButton or openByDoubleClick, and awaitEditor ticks until the editor is current. Steps
 * that send work to the server are followed by tick, which runs five host ticks, before the test
 * reads chat lines, the reload count, the store or the generated datapack files. Private layout
 * methods such as statsX, rowY or listContentY give pixel positions, so the clicks follow the
 * screen layout rather than fixed coordinates.
 */
package de.quavato.taczrefit.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.quavato.taczrefit.TaczRefit;
import de.quavato.taczrefit.network.NetworkHandler;
import de.quavato.taczrefit.network.RequestStatEditorC2SPacket;
import de.quavato.taczrefit.recipe.EditableRecipe;
import de.quavato.taczrefit.recipe.RecipeCategory;
import de.quavato.taczrefit.recipe.WeaponRecipeStore;
import de.quavato.taczrefit.stats.EditableStatOverride;
import de.quavato.taczrefit.stats.StatFieldDefinition;

import host.ScreenInput;
import host.StandInHost;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J10 to J13: the stat editor opened from the refit screen's weapon and attachment lists. */
class StatEditorTest {
    private static final ResourceLocation CARBINE = ResourceLocation.fromNamespaceAndPath("tacz", "carbine");
    private static final ResourceLocation SIDEARM = ResourceLocation.fromNamespaceAndPath("tacz", "sidearm");

    @TempDir
    Path folder;

    // J10

    @Test
    void editButtonAndDoubleClickOpenTheEditorWithPackValuesAndTheStoredOverride() throws Exception {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        WeaponRecipeStore store = WeaponRecipeStore.load(host.server);
        // The stored damage of 8.0 must show up as the working value while baseValues keeps the
        // pack's 6.5.
        store.putStatOverride(new EditableStatOverride(RecipeCategory.WEAPONS, CARBINE, Map.of("damage", 8.0)));
        store.save(host.server);
        TaczRefitScreen refit = openRefit(host);

        // Row 0 of the weapon list is the carbine, as the override value read back below proves.
        TaczStatEditorScreen editor = openByEditButton(host, refit, 0);
        assertEquals(6.5, values(editor, "baseValues").get("damage"));
        assertEquals(8.0, values(editor, "workingValues").get("damage"));
        assertEquals(30.0, values(editor, "workingValues").get("effective_range"));
        assertEquals(1.1, values(editor, "workingValues").get("recoil.pitch"));
        ScreenInput.clickButton("Back");
        // Back must return the very same refit screen instance rather than a new one.
        assertSame(refit, host.client.screen);

        // A double click on an attachment row; its missing multipliers read as 1.
        ScreenInput.clickButton("Attachments");
        // openByDoubleClick also asserts that the first of the two clicks leaves the refit screen
        // in place.
        TaczStatEditorScreen attachment = openByDoubleClick(host, refit, 0);
        assertEquals(RecipeCategory.ATTACHMENTS, get(attachment, "category"));
        Map<String, Double> base = values(attachment, "baseValues");
        // An attachment gets an entry for every one of its 53 fields, even those missing from its
        // data, with multipliers at 1.0 and percents at 0.0.
        assertEquals(53, base.size());
        assertEquals(1.0, base.get("ads.multiplier"));
        assertEquals(0.0, base.get("ads.percent"));
        assertTrue(host.render(0, 0).drawnText().contains("TACZ Refit - Attachment Editor"));
    }

    @Test
    void missingDataAndAmmoAreRefusedAndLoadedIndexDataStandsInForPackFiles() throws Exception {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        TaczRefitScreen refit = openRefit(host);
        // Neither request opens the editor, and the chat gains only a single refusal line after
        // the opening one.
        NetworkHandler.sendToServer(new RequestStatEditorC2SPacket(RecipeCategory.WEAPONS,
                ResourceLocation.fromNamespaceAndPath("tacz", "missing")));
        NetworkHandler.sendToServer(new RequestStatEditorC2SPacket(RecipeCategory.AMMO,
                ResourceLocation.fromNamespaceAndPath("tacz", "9mm")));
        tick(host);
        assertSame(refit, host.client.screen);
        assertEquals(List.of("TACZ Refit opened.", "TACZ could not load the selected stat data."),
                host.operator.chatLines());

        // With no pack holding the file, the data already loaded in the index is used.
        host.server.reloadResources(List.of()).join();
        // This request only succeeds if the editor falls back to the already loaded index data
        // after the pack-less reload above.
        NetworkHandler.sendToServer(new RequestStatEditorC2SPacket(RecipeCategory.WEAPONS, SIDEARM));
        TaczStatEditorScreen editor = awaitEditor(host);
        assertEquals(5.0, values(editor, "baseValues").get("damage"));
        assertEquals(15.0, values(editor, "baseValues").get("effective_range"));
    }

    // J11

    @Test
    void statsTabSearchesEditsSavesAndResets() throws Exception {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        TaczRefitScreen refit = openRefit(host);
        TaczStatEditorScreen editor = openByEditButton(host, refit, 0);

        // Searching filters filteredFields by key, and the matches keep their field order, for
        // example pitch before yaw.
        search(editor, "recoil");
        assertEquals(List.of("recoil.pitch", "recoil.yaw"), filteredKeys(editor));
        search(editor, "bullet_speed");
        assertEquals(List.of("bullet_speed"), filteredKeys(editor));

        search(editor, "damage");
        // statsX + 6 and rowY(0) + 1 point one pixel into the first filtered row, which after the
        // damage search is the damage row.
        int rowX = this.<Integer>call(editor, "statsX") + 6;
        int rowY = this.<Integer>call(editor, "rowY", 0) + 1;
        // The pixel colour is sampled before editing so the row's changed look after the edit can
        // be detected.
        int unchanged = host.render(0, 0).image().getRGB(rowX, rowY);
        // Rendering with the mouse on the row brings up its tooltip showing the pack value.
        assertTrue(host.render(rowX, rowY).drawnText().contains("TACZ base: 6.5"));
        // A comma decimal is accepted and stored as 9.75.
        type(editor, "damage", "9,75");
        assertNotEquals(unchanged, host.render(0, 0).image().getRGB(rowX, rowY));
        type(editor, "effective_range", "45");
        type(editor, "recoil.pitch", "2.2");
        // 30.6 is kept as 31.0 and armor_ignore 5 as 1.0 in the stored override checked below.
        type(editor, "ammo_amount", "30.6");
        type(editor, "armor_ignore", "5");

        // One unparsable box blocks the whole save: only a status message appears, with no chat
        // line and no reload.
        type(editor, "rpm", "fast");
        ScreenInput.clickButton("Save Stats");
        tick(host);
        assertEquals("Invalid number for Rounds per Minute.", get(editor, "statusMessage"));
        assertEquals(List.of("TACZ Refit opened."), host.operator.chatLines());
        assertEquals(0, host.server.reloadCount());

        type(editor, "rpm", "750");
        ScreenInput.clickButton("Save Stats");
        tick(host);
        // A valid save sends a chat confirmation and triggers exactly one server reload.
        assertTrue(host.operator.chatLines().contains("Saved and applied TACZ stats for tacz:carbine."));
        assertEquals(1, host.server.reloadCount());
        assertEquals(Map.of("damage", 9.75, "effective_range", 45.0, "recoil.pitch", 2.2, "ammo_amount", 31.0,
                "armor_ignore", 1.0), WeaponRecipeStore.load(host.server).getStatOverride(RecipeCategory.WEAPONS, CARBINE).values());

        // The save also writes a generated gun file into the world's tacz_refit datapack.
        Path data = host.server.getWorldPath(LevelResource.DATAPACK_DIR)
                .resolve("tacz_refit/data/tacz/data/guns/carbine.json");
        JsonObject json = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
        JsonObject bullet = json.getAsJsonObject("bullet");
        assertEquals(9.75, bullet.get("damage").getAsDouble());
        // In the falloff curve only the first point takes the new range and damage, and the later
        // points are checked as written.
        JsonArray curve = bullet.getAsJsonObject("extra_damage").getAsJsonArray("damage_adjust");
        assertEquals("[{\"distance\":45.0,\"damage\":9.75},{\"distance\":90.0,\"damage\":7.5},"
                + "{\"distance\":\"infinite\",\"damage\":5.25}]", curve.toString());
        assertEquals(1.0, bullet.getAsJsonObject("extra_damage").get("armor_ignore").getAsDouble());
        // The ammo amount is written as the integer 31, not 31.0.
        assertEquals("31", json.get("ammo_amount").toString());
        // Only the second pitch keyframe's upper value becomes 2.2, and the first keyframe's 1.2
        // stays unchanged, with a tolerance for double arithmetic.
        assertEquals(2.2, json.getAsJsonObject("recoil").getAsJsonArray("pitch").get(1).getAsJsonObject()
                .getAsJsonArray("value").get(1).getAsDouble(), 1e-9);
        assertEquals(1.2, json.getAsJsonObject("recoil").getAsJsonArray("pitch").get(0).getAsJsonObject()
                .getAsJsonArray("value").get(0).getAsDouble(), 1e-9);

        // Reopened, the base still comes from the gun pack, not from the generated one.
        ScreenInput.clickButton("Back");
        // On reopening, the base still shows 6.5 from the gun pack while the box shows the stored
        // 9.75.
        editor = openByEditButton(host, refit, 0);
        assertEquals(6.5, values(editor, "baseValues").get("damage"));
        assertEquals("9.75", boxes(editor).get("damage").getValue());

        // Reset only refills the boxes with base values, and nothing is stored until Save Stats is
        // pressed.
        ScreenInput.clickButton("Reset Stats");
        assertEquals("6.5", boxes(editor).get("damage").getValue());
        ScreenInput.clickButton("Save Stats");
        tick(host);
        // Saving values equal to the base removes the stored override and deletes the generated
        // gun file.
        assertTrue(host.operator.chatLines().contains("Reset and applied TACZ stats for tacz:carbine."));
        assertNull(WeaponRecipeStore.load(host.server).getStatOverride(RecipeCategory.WEAPONS, CARBINE));
        assertFalse(Files.exists(data));
    }

    // J12

    @Test
    void recipeTabEditsSavesAndResetsTheEntryRecipe() throws Exception {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        TaczRefitScreen refit = openRefit(host);
        // The refit screen's carbine recipe gives the ingredient count that later resets must
        // restore.
        EditableRecipe base = refit.detailRecipe(RecipeCategory.WEAPONS, CARBINE);
        TaczStatEditorScreen editor = openByEditButton(host, refit, 0);
        ScreenInput.clickButton("Recipe");
        assertEquals(base.ingredients().size(), recipe(editor).ingredients().size());

        // Search, then add the first item found.
        ScreenInput.typeInto(get(editor, "itemSearchBox"), "iron");
        // The point 10 pixels into the grid hits the first cell, which after the iron search holds
        // minecraft:iron_ingot.
        int cellX = this.<Integer>call(editor, "itemGridStartX") + 10;
        int cellY = this.<Integer>call(editor, "itemGridStartY") + 10;
        ScreenInput.click(cellX, cellY, 0);
        // A left click appends the item after the existing ingredients, so its index equals the
        // previous size.
        int added = base.ingredients().size();
        assertEquals("minecraft:iron_ingot", recipe(editor).ingredients().get(added).itemId().toString());

        // The count is applied to the ingredient just added, which sits at index added.
        ScreenInput.typeInto(get(editor, "countBox"), "4");
        ScreenInput.clickButton("Apply Count");
        assertEquals(4, recipe(editor).ingredients().get(added).count());

        // Right-click marks a favourite, and the Favorites mode lists it.
        ScreenInput.click(cellX, cellY, 1);
        ScreenInput.clickButton("Items");
        ScreenInput.clickButton("Tags");
        // A count of one means the Favorites view lists only the item right-clicked above.
        assertEquals(1, this.<Integer>call(editor, "browserEntryCount"));

        // The red corner of the first slot removes it.
        int slotX = this.<Integer>call(editor, "recipeRowStartX", Math.min(recipeColumns(editor), added + 1));
        ScreenInput.click(slotX + 35, this.<Integer>call(editor, "recipeGridY") + 2, 0);
        // Removing the first slot takes the list back to the old size, and the iron ingot moves to
        // index added - 1.
        assertEquals(added, recipe(editor).ingredients().size());

        // Enabled switches the recipe off, so the stored copy reads back as disabled.
        ScreenInput.clickButton("Enabled");
        ScreenInput.clickButton("Save Recipe");
        tick(host);
        EditableRecipe stored = storedRecipe(host, CARBINE);
        assertFalse(stored.enabled());
        assertEquals(4, stored.ingredients().get(added - 1).count());

        ScreenInput.clickButton("Reset Recipe");
        // Reset first asks for confirmation, and Yes returns to the same editor instance.
        assertInstanceOf(ConfirmScreen.class, host.client.screen);
        ScreenInput.clickButton("Yes");
        assertSame(editor, host.client.screen);
        tick(host);
        // After the reset the recipe is enabled again with its base ingredients, and the store
        // holds no carbine entry.
        assertTrue(recipe(editor).enabled());
        assertEquals(base.ingredients().size(), recipe(editor).ingredients().size());
        assertNull(storedRecipe(host, CARBINE));
    }

    // J13

    @Test
    void previewTurnsAndZoomsWithinLimitsAndDrawsThroughTheItemRenderer() throws Exception {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        TaczStatEditorScreen editor = openByEditButton(host, openRefit(host), 0);
        // A point 20 pixels inside the preview area is used for the render, the drag and the
        // scrolls.
        double x = this.<Integer>call(editor, "previewContentX") + 20;
        double y = this.<Integer>call(editor, "previewContentY") + 20;

        // One render must draw exactly one static item through the item renderer, using the
        // editor's own previewStack.
        int renders = Minecraft.getInstance().getItemRenderer().staticRenderCount();
        host.render((int) x, (int) y);
        assertEquals(renders + 1, Minecraft.getInstance().getItemRenderer().staticRenderCount());
        assertSame(get(editor, "previewStack"), Minecraft.getInstance().getItemRenderer().lastStaticStack());

        editor.mouseClicked(x, y, 0);
        // The 500 pixel vertical drag drives pitch to its -80 limit, while the 10 pixel sideways
        // move leaves yaw at -21.
        editor.mouseDragged(x + 10, y + 500, 0, 10, 500);
        editor.mouseReleased(x + 10, y + 500, 0);
        assertEquals(-21.0F, (float) get(editor, "previewYaw"), 1e-4);
        assertEquals(-80.0F, (float) get(editor, "previewPitch"));

        // One scroll step sets the zoom to 1.08, and large scrolls in each direction stop at 2.5
        // and 0.35.
        editor.mouseScrolled(x, y, 0, 1);
        assertEquals(1.08F, (float) get(editor, "previewZoom"), 1e-4);
        editor.mouseScrolled(x, y, 0, 100);
        assertEquals(2.5F, (float) get(editor, "previewZoom"));
        editor.mouseScrolled(x, y, 0, -100);
        assertEquals(0.35F, (float) get(editor, "previewZoom"));
    }

    // Driving the screens

    private static TaczRefitScreen openRefit(StandInHost host) {
        host.runCommand(host.operator, "/taczrefit");
        return assertInstanceOf(TaczRefitScreen.class, RefitCommandTest.tickUntilScreen(host));
    }

    private TaczStatEditorScreen openByEditButton(StandInHost host, TaczRefitScreen refit, int row) throws Exception {
        // List rows are 20 pixels apart, and + 8 puts the click inside the row; + 18 lands on that
        // row's edit button.
        int y = this.<Integer>call(refit, "listContentY") + row * 20 + 8;
        ScreenInput.click(this.<Integer>call(refit, "entryEditButtonX") + 18, y, 0);
        return awaitEditor(host);
    }

    private TaczStatEditorScreen openByDoubleClick(StandInHost host, TaczRefitScreen refit, int row) throws Exception {
        // The double click is made on the row's text area at entryPanelX + 12, away from the edit
        // button.
        int y = this.<Integer>call(refit, "listContentY") + row * 20 + 8;
        int x = this.<Integer>call(refit, "entryPanelX") + 12;
        ScreenInput.click(x, y, 0);
        // The ticks between the two clicks prove that one click alone only selects the row.
        tick(host);
        assertSame(refit, host.client.screen);
        ScreenInput.click(x, y, 0);
        return awaitEditor(host);
    }

    private static TaczStatEditorScreen awaitEditor(StandInHost host) {
        // Waits up to ten ticks for the editor and then fails the test if it did not open.
        for (int i = 0; i < 10 && !(host.client.screen instanceof TaczStatEditorScreen); i++) {
            host.tick();
        }
        return assertInstanceOf(TaczStatEditorScreen.class, host.client.screen);
    }

    /**
     * Runs five ticks whatever screen is shown, for steps whose result is a chat line, the store
     * or a file rather than a new screen.
     */
    private static void tick(StandInHost host) {
        for (int i = 0; i < 5; i++) {
            host.tick();
        }
    }

    private void search(TaczStatEditorScreen editor, String text) throws Exception {
        ScreenInput.typeInto(get(editor, "searchBox"), text);
    }

    /** Finds the field by its key, then types into its box the way a player does. */
    private void type(TaczStatEditorScreen editor, String key, String text) throws Exception {
        search(editor, key);
        ScreenInput.typeInto(boxes(editor).get(key), text);
    }

    private List<String> filteredKeys(TaczStatEditorScreen editor) throws Exception {
        // filteredFields is the editor's private list of fields matching the current search.
        List<StatFieldDefinition> fields = get(editor, "filteredFields");
        return fields.stream().map(StatFieldDefinition::key).toList();
    }

    private Map<String, EditBox> boxes(TaczStatEditorScreen editor) throws Exception {
        return get(editor, "valueBoxes");
    }

    private Map<String, Double> values(TaczStatEditorScreen editor, String name) throws Exception {
        return get(editor, name);
    }

    private EditableRecipe recipe(TaczStatEditorScreen editor) throws Exception {
        return get(editor, "workingRecipe");
    }

    private int recipeColumns(TaczStatEditorScreen editor) throws Exception {
        return call(editor, "recipeColumns");
    }

    private static EditableRecipe storedRecipe(StandInHost host, ResourceLocation id) {
        // Reads the store again through load and returns null when no stored recipe has this
        // result id.
        return WeaponRecipeStore.load(host.server).getRecipes().stream()
                .filter(recipe -> recipe.resultId().equals(id)).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private <T> T get(Object target, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass would not be found.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }

    @SuppressWarnings("unchecked")
    private <T> T call(Object target, String name, Object... args) throws Exception {
        // The first declared method with this name and argument count is invoked, so overloads
        // with the same count are not told apart.
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return (T) method.invoke(target, args);
            }
        }
        // The exception is thrown only when no declared method matches both the name and the
        // argument count.
        throw new NoSuchMethodException(name);
    }
}
