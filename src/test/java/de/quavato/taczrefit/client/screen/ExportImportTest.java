/*
 * Drives Export and Import end to end through the game's own screen and chat. Each test starts a
 * host game in its temporary folder, opens the refit screen as the operator, sets the answer for
 * the next file dialog, clicks Export or Import and then ticks the game until a chat line arrives.
 * Exports are checked by their leading bytes and by how they load as a fresh server's default
 * recipes. Imports are checked both on screen and in the server's store. chooseInDialog must run
 * before every Export or Import click, because each dialog reads the answer file that it writes.
 */
package de.quavato.taczrefit.client.screen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import de.quavato.taczrefit.TaczRefit;
import de.quavato.taczrefit.recipe.EditableRecipe;
import de.quavato.taczrefit.recipe.IngredientEntry;
import de.quavato.taczrefit.recipe.RecipeCategory;
import de.quavato.taczrefit.recipe.WeaponRecipeStore;

import host.ScreenInput;
import host.StandInHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J7 and J8: Export and Import on the refit screen, through the desktop's file dialog. The dialog is
 * the real TinyFileDialogs running the zenity stand-in in stubs/bin, which answers with the path
 * written to the file named by ZENITY_ANSWER_FILE (set by the build's test configuration).
 */
class ExportImportTest {
    /**
     * Result ids that the tests expect on loaded recipes. The first test shows that 12g is the
     * recipe the Ammo tab has selected when it opens, because its export holds tacz:12g.
     */
    private static final ResourceLocation AMMO_12G = ResourceLocation.fromNamespaceAndPath("tacz", "12g");
    private static final ResourceLocation AMMO_9MM = ResourceLocation.fromNamespaceAndPath("tacz", "9mm");
    private static final ResourceLocation CARBINE = ResourceLocation.fromNamespaceAndPath("tacz", "carbine");
    /**
     * Every export must begin with these five bytes. The first test compares a written file's
     * prefix with them, and the third test writes them with nothing after them to get a file that
     * Import rejects as invalid.
     */
    private static final byte[] EXPORT_HEADER = {'T', 'R', 'F', 'E', 1};

    /**
     * A fresh folder for each test, used as the host's game directory, so config, favourites and
     * recipe files never carry over between tests.
     */
    @TempDir
    Path folder;

    @Test
    void exportWritesTheEditedRecipeEncryptedAndTheServerLoadsItAsDefaultRecipes() throws Exception {
        StandInHost host = openScreen();
        // The output count is typed but not applied; Export commits it first.
        ScreenInput.clickButton("Ammo");
        typeOutputCount("24");

        // The dialog answer has no extension, so the check further down expects Export to add
        // .taczrefit to the chosen name.
        Path exports = Files.createDirectories(folder.resolve("exports"));
        chooseInDialog(exports.resolve("refit-backup").toString());
        ScreenInput.clickButton("Export");
        // Only one recipe was edited, so the count of 1 shows that Export writes just that recipe.
        awaitClientLine(host, "Exported 1 TACZ Refit recipe(s).");

        Path exported = exports.resolve("refit-backup.taczrefit");
        byte[] bytes = Files.readAllBytes(exported);
        // Arrays.copyOf cuts the file down to the header's length, so only the prefix is compared.
        // A file shorter than the header would be padded with zeros and then fail the check.
        assertArrayEquals(EXPORT_HEADER, Arrays.copyOf(bytes, EXPORT_HEADER.length));
        // ISO-8859-1 turns each byte into exactly one char, so a result id stored as plain text
        // would show up as a substring. Its absence is how the test tells that the body is not
        // readable.
        assertFalse(new String(bytes, StandardCharsets.ISO_8859_1).contains("tacz:12g"), "the export is encrypted");

        // A cancelled dialog writes nothing and says nothing.
        chooseInDialog("cancel");
        ScreenInput.clickButton("Export");
        // A cancelled dialog posts no chat line to wait for, so the test waits until the dialog
        // threads have ended.
        awaitDialogThreads(host);
        // The folder must still hold exactly the one earlier export and nothing written by the
        // cancelled dialog.
        try (var files = Files.list(exports)) {
            assertEquals(List.of(exported), files.toList());
        }
        // The operator still has only the single Export line from before, so cancelling printed
        // nothing.
        assertEquals(1, host.client.player.chatLines().size());

        // The export is the format a fresh server reads as its default recipes.
        Path freshServer = folder.resolve("fresh-server");
        // This is the path a server reads its default recipes from:
        // config/tacz_refit/default_recipes.taczrefit under its directory.
        Files.createDirectories(freshServer.resolve("config/tacz_refit"));
        Files.copy(exported, freshServer.resolve("config/tacz_refit/default_recipes.taczrefit"));
        // The recipes are loaded through WeaponRecipeStore for a server rooted at the new folder,
        // so everything it finds comes from the copied file.
        List<EditableRecipe> loaded = WeaponRecipeStore.load(new MinecraftServer(freshServer)).getRecipes();
        assertEquals(1, loaded.size());
        assertEquals(RecipeCategory.AMMO, loaded.get(0).category());
        assertEquals(AMMO_12G, loaded.get(0).resultId());
        // A count of 24 shows that Export committed the count that was typed but never applied.
        assertEquals(24, loaded.get(0).resultCount());
        // The recipe lookup turns the sample's tag input into its first item.
        assertEquals(List.of("minecraft:copper_ingot", "minecraft:gunpowder"), ingredientNames(loaded.get(0)));
    }

    @Test
    void importAppliesAJsonFileOnScreenAndTheServerStoresItsValidRows() throws Exception {
        StandInHost host = openScreen();
        Path json = folder.resolve("recipes.json");
        // Four rows. The test expects the SHIELDS row and the row with an unparsable result id to
        // be dropped, which leaves 2. The ammo row holds ten ingredients, one of them an item from
        // an unknown mod.
        Files.writeString(json, """
                {"version": 2, "recipes": [
                  {"category": "AMMO", "result": "tacz:9mm", "resultCount": 32, "enabled": true, "ingredients": [
                    {"item": "minecraft:iron_ingot", "count": 2},
                    {"item": "othermod:unobtainium", "count": 1},
                    {"tag": "c:gunpowders", "count": 3},
                    {"item": "minecraft:gold_ingot", "count": 1},
                    {"item": "minecraft:copper_ingot", "count": 1},
                    {"item": "minecraft:redstone", "count": 1},
                    {"item": "minecraft:stick", "count": 1},
                    {"item": "minecraft:glass_pane", "count": 1},
                    {"item": "minecraft:book", "count": 1},
                    {"item": "minecraft:gunpowder", "count": 9}
                  ]},
                  {"category": "SHIELDS", "result": "tacz:carbine", "resultCount": 1, "ingredients": []},
                  {"category": "WEAPONS", "result": "Not A Valid Id!", "resultCount": 1, "ingredients": []},
                  {"category": "WEAPONS", "result": "tacz:carbine", "resultCount": 1, "enabled": false, "ingredients": [
                    {"tag": "tacz:gun_metals", "count": 4}
                  ]}
                ]}
                """);
        chooseInDialog(json.toString());
        ScreenInput.clickButton("Import");
        // Both lines must arrive. The client reports what it applied on screen, and the server
        // reports what it stored.
        awaitClientLine(host, "Imported 2 TACZ Refit recipe(s).");
        awaitServerLine(host, "Imported 2 recipe(s). Use /reload to apply.");

        // On screen: the first recipe's tab is open with that recipe selected.
        TaczRefitScreen screen = (TaczRefitScreen) host.client.screen;
        // The open tab's button is the inactive one, so this shows that Import switched to the
        // first imported recipe's tab.
        assertFalse(button("Ammo").active);
        assertEquals("32", editBox("Output").getValue());
        // The expected row, traced from the file: of the ten ingredients the unknown item is
        // dropped, which leaves nine. Only the first eight of those are kept, so the final
        // gunpowder x9 is cut off. The tag keeps its # through ingredientNames.
        List<String> ammoRow = List.of("minecraft:iron_ingot", "#c:gunpowders", "minecraft:gold_ingot", "minecraft:copper_ingot",
                "minecraft:redstone", "minecraft:stick", "minecraft:glass_pane", "minecraft:book");
        assertEquals(ammoRow, ingredientNames(screen.detailRecipe(RecipeCategory.AMMO, AMMO_9MM)));

        // On the server: both valid rows stored, sent in one payload and one reload.
        List<EditableRecipe> stored = WeaponRecipeStore.load(host.server).getRecipes();
        assertEquals(2, stored.size());
        // Recipes are found by result id rather than by position, because the order of the store
        // is not asserted.
        EditableRecipe ammo = stored.stream().filter(r -> r.resultId().equals(AMMO_9MM)).findFirst().orElseThrow();
        assertEquals(32, ammo.resultCount());
        assertEquals(ammoRow, ingredientNames(ammo));
        EditableRecipe carbine = stored.stream().filter(r -> r.resultId().equals(CARBINE)).findFirst().orElseThrow();
        // The fourth row's enabled false is stored as written, while the ammo row stays enabled.
        assertFalse(carbine.enabled());
        assertEquals(List.of("#tacz:gun_metals"), ingredientNames(carbine));
        assertEquals(1, host.operator.chatLines().stream().filter(line -> line.startsWith("Imported")).count());
    }

    @Test
    void importReadsAnExportAndReportsBrokenOrEmptyFiles() throws Exception {
        StandInHost host = openScreen();
        // Exports a recipe with count 12. It is imported again below, and it is used at the end to
        // show that no failed import changed the store.
        ScreenInput.clickButton("Ammo");
        typeOutputCount("12");
        Path export = folder.resolve("mine.taczrefit");
        chooseInDialog(export.toString());
        ScreenInput.clickButton("Export");
        awaitClientLine(host, "Exported 1 TACZ Refit recipe(s).");

        // Switching to another tab first means the import's switch back to Ammo can be seen
        // through the button state.
        ScreenInput.clickButton("Weapons");
        importFile(host, export, "Imported 1 TACZ Refit recipe(s).");
        assertFalse(button("Ammo").active);
        awaitServerLine(host, "Imported 1 recipe(s). Use /reload to apply.");

        byte[] altered = Files.readAllBytes(export);
        // Flips one bit in the third-last byte. The header stays intact, so the file gets as far
        // as decryption and fails there.
        altered[altered.length - 3] ^= 0x40;
        importFile(host, Files.write(folder.resolve("altered.taczrefit"), altered),
                "Failed to import TACZ Refit recipes: Could not decrypt TACZ Refit export file");
        // A file that holds only the header fails with the invalid-file message, not the decrypt
        // message.
        importFile(host, Files.write(folder.resolve("header-only.taczrefit"), EXPORT_HEADER),
                "Failed to import TACZ Refit recipes: Invalid TACZ Refit export file");
        // Truncated JSON. Only the message prefix is checked, because the rest of the line comes
        // from the parse failure.
        importFile(host, Files.writeString(folder.resolve("broken.json"), "{\"recipes\": [{"),
                "Failed to import TACZ Refit recipes: ");
        // An empty file counts as holding no recipes and is not reported as a failure.
        importFile(host, Files.writeString(folder.resolve("empty.json"), ""),
                "No TACZ Refit recipes found in import file.");
        // One row uses a category the import rejects and the other an unparsable id. With both
        // dropped the file reads as empty, which gives the same message as an empty file.
        importFile(host, Files.writeString(folder.resolve("bad-rows.json"),
                "{\"recipes\": [{\"category\": \"TOOLS\", \"result\": \"tacz:9mm\"}, {\"category\": \"AMMO\", \"result\": \"::\"}]}"),
                "No TACZ Refit recipes found in import file.");

        // None of the failed imports reached the server.
        assertEquals(1, host.operator.chatLines().stream().filter(line -> line.startsWith("Imported")).count());
        // The count is still 12, from the one import that succeeded, so none of the later files
        // reached the store.
        assertEquals(12, WeaponRecipeStore.load(host.server).getRecipes().get(0).resultCount());
    }

    /**
     * Runs /taczrefit as the operator. RefitCommandTest.tickUntilScreen ticks until a screen
     * opens, and that screen must be the refit screen.
     */
    private StandInHost openScreen() {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        host.runCommand(host.operator, "/taczrefit");
        assertInstanceOf(TaczRefitScreen.class, RefitCommandTest.tickUntilScreen(host));
        return host;
    }

    private void importFile(StandInHost host, Path file, String expectedLineStart) throws Exception {
        chooseInDialog(file.toString());
        ScreenInput.clickButton("Import");
        awaitClientLine(host, expectedLineStart);
    }

    /** The path the person picks in the next file dialog, or "cancel". */
    private static void chooseInDialog(String answer) throws Exception {
        // The variable is read on every call, and the parent folder is created so that the first
        // write cannot fail on a missing directory.
        Path answerFile = Path.of(System.getenv("ZENITY_ANSWER_FILE"));
        Files.createDirectories(answerFile.getParent());
        Files.writeString(answerFile, answer + "\n");
    }

    /** Ticks the game until the newest client chat line starts with the text. */
    private static void awaitClientLine(StandInHost host, String start) throws InterruptedException {
        // The loop relies on this list growing as chat arrives. It keeps the size from the start,
        // so only a line added after this call ends the wait, and an older line with the same text
        // does not count.
        List<String> lines = host.client.player.chatLines();
        int before = lines.size();
        // Up to 1000 ticks with 10 ms sleeps, about ten seconds, which leaves time for the dialog
        // thread to finish and post its line.
        for (int tick = 0; tick < 1000; tick++) {
            host.tick();
            if (lines.size() > before) {
                String last = lines.get(lines.size() - 1);
                // The first new line decides the result. A wrong message fails at once instead of
                // the loop waiting for a later one.
                assertTrue(last.startsWith(start), "client chat: " + last);
                return;
            }
            Thread.sleep(10);
        }
        fail("No client chat line '" + start + "', lines: " + lines);
    }

    /**
     * Unlike awaitClientLine, this looks for an exact line anywhere in the operator's chat, so a
     * line that is already there passes at once. It gives up after 100 ticks.
     */
    private static void awaitServerLine(StandInHost host, String line) throws InterruptedException {
        for (int tick = 0; tick < 100 && !host.operator.chatLines().contains(line); tick++) {
            host.tick();
            Thread.sleep(10);
        }
        assertTrue(host.operator.chatLines().contains(line), "server chat: " + host.operator.chatLines());
    }

    /** Ticks until no file dialog thread is left running. */
    private static void awaitDialogThreads(StandInHost host) throws InterruptedException {
        for (int tick = 0; tick < 1000; tick++) {
            host.tick();
            // Threads whose names start with this prefix are the mod's dialog workers. Once none
            // is left, one more tick handles whatever they queued for the game thread.
            if (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("TACZ Refit "))) {
                host.tick();
                return;
            }
            Thread.sleep(10);
        }
        fail("The file dialog did not close");
    }

    /**
     * Types into the ammo output box without Apply. In the 480x270 window the ingredient count box
     * covers the output box's right part, so the click goes to its uncovered left edge.
     */
    private static void typeOutputCount(String text) {
        EditBox box = editBox("Output");
        ScreenInput.click(box.getX() + 4, box.getY() + box.getHeight() / 2.0, 0);
        for (char c : text.toCharArray()) {
            // Characters are sent to the screen, which passes them to the box that the click
            // focused.
            Minecraft.getInstance().screen.charTyped(c, 0);
        }
        // The box only holds the text if the click at its left edge actually focused it.
        assertEquals(text, box.getValue());
    }

    private static EditBox editBox(String label) {
        // Matches boxes by their message text. orElseThrow fails the test when no box on the
        // screen has that label.
        return (EditBox) Minecraft.getInstance().screen.children().stream()
                .filter(child -> child instanceof EditBox box && box.getMessage().getString().equals(label))
                .findFirst().orElseThrow();
    }

    private static Button button(String label) {
        return (Button) Minecraft.getInstance().screen.children().stream()
                .filter(child -> child instanceof Button b && b.getMessage().getString().equals(label))
                .findFirst().orElseThrow();
    }

    private static List<String> ingredientNames(EditableRecipe recipe) {
        // Tag ingredients get a # prefix, so an item and a tag with the same id stay apart in the
        // expected lists.
        return recipe.ingredients().stream()
                .map(entry -> (entry.isItemTag() ? "#" : "") + entry.ingredientId())
                .toList();
    }
}
