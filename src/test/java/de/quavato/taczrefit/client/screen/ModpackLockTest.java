/*
 * Checks the modpack lock from both sides. An operator sets it on the refit screen's settings
 * page, and the server then refuses /taczrefit and every edit payload from players who are not
 * listed. Each test starts a host in its own folder and joins more players. Before acting as a
 * player, the test calls host.playAs for that player, so commands and packets go out from that
 * player's side. The lock is read back through WeaponRecipeStore and also as raw JSON from
 * config/tacz_refit/modpack.lock.
 */
package de.quavato.taczrefit.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.quavato.taczrefit.TaczRefit;
import de.quavato.taczrefit.network.NetworkHandler;
import de.quavato.taczrefit.network.RequestStatEditorC2SPacket;
import de.quavato.taczrefit.network.ResetWeaponRecipeC2SPacket;
import de.quavato.taczrefit.network.SaveModpackLockSettingsC2SPacket;
import de.quavato.taczrefit.network.SaveStatOverrideC2SPacket;
import de.quavato.taczrefit.network.SaveWeaponRecipeC2SPacket;
import de.quavato.taczrefit.network.SaveWeaponRecipesC2SPacket;
import de.quavato.taczrefit.recipe.EditableRecipe;
import de.quavato.taczrefit.recipe.IngredientEntry;
import de.quavato.taczrefit.recipe.ModpackLockSettings;
import de.quavato.taczrefit.recipe.RecipeCategory;
import de.quavato.taczrefit.recipe.WeaponRecipeStore;

import host.ScreenInput;
import host.StandInHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J9: the modpack lock set on the refit screen's settings page, and what it refuses afterwards. */
class ModpackLockTest {
    private static final ResourceLocation AMMO_9MM = ResourceLocation.fromNamespaceAndPath("tacz", "9mm");
    private static final ResourceLocation CARBINE = ResourceLocation.fromNamespaceAndPath("tacz", "carbine");
    /**
     * The two refusals use different wording, "for this modpack" for the command and "by this
     * modpack" for edit payloads, and the tests compare both exactly.
     */
    private static final String LOCKED_COMMAND = "TACZ Refit is locked for this modpack.";
    private static final String LOCKED_EDIT = "TACZ Refit is locked by this modpack.";
    private static final String SAVED = "Saved TACZ Refit modpack lock settings.";

    @TempDir
    Path folder;

    @Test
    void operatorSetsTheLockOnTheSettingsPageAndAnUnlistedPlayerIsThenRefused() throws Exception {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        // A second player at level 2 who is never added to the editor list.
        ServerPlayer other = host.join("Other", 2);
        TaczRefitScreen screen = openRefitScreen(host);

        // The gear button opens the settings page, whose only visible box is the editor UUID list.
        ScreenInput.clickButton("\u2699");
        EditBox uuidBox = visibleBox(screen);
        assertTrue(host.render(0, 0).drawnText().containsAll(List.of("Modpack Lock Settings", "Inactive")));
        // Back hides the box, and the gear shows the same box instance again, so the page reuses
        // its widgets rather than building new ones.
        ScreenInput.clickButton("Back");
        assertFalse(uuidBox.visible);
        ScreenInput.clickButton("\u2699");
        assertTrue(uuidBox.visible);

        // Turns the lock on while the list is empty. The page shows the lock as inactive and the
        // client warns, yet the server still stores enabled as true.
        ScreenInput.clickButton("Disabled");
        assertTrue(host.render(0, 0).drawnText().contains("Inactive: add UUID"));
        ScreenInput.clickButton("Save");
        host.tick();
        assertEquals(List.of("Add at least one valid UUID before enabling Modpack Lock."), host.client.player.chatLines());
        assertEquals(SAVED, last(host.operator.chatLines()));
        assertTrue(WeaponRecipeStore.loadLockSettings(host.server).enabled());

        // Commas, semicolons and spaces separate; the invalid part is skipped and the repeat kept once.
        UUID spare = UUID.randomUUID();
        String op = host.operator.getUUID().toString();
        // Worked example: the text holds one invalid part and three valid UUIDs, of which two are
        // the operator. That leaves the set {operator, spare}.
        ScreenInput.typeInto(uuidBox, "not-a-uuid, " + op + ";" + op + "  " + spare);
        assertTrue(host.render(0, 0).drawnText().contains("Active"));
        ScreenInput.clickButton("Save");
        host.tick();
        // Still one client line, so a save with valid editors adds no new warning.
        assertEquals(1, host.client.player.chatLines().size());
        assertEquals(SAVED, last(host.operator.chatLines()));
        // Reads the raw file to check its stored shape: an enabled flag and an allowedEditors
        // array of UUID strings.
        JsonObject file = JsonParser.parseString(Files.readString(lockFile())).getAsJsonObject();
        assertTrue(file.get("enabled").getAsBoolean());
        Set<String> editors = new HashSet<>();
        file.getAsJsonArray("allowedEditors").forEach(element -> editors.add(element.getAsString()));
        // Compared as sets, because the order in the file is not asserted.
        assertEquals(Set.of(op.toString(), spare.toString()), editors);

        host.playAs(other);
        host.runCommand(other, "/taczrefit");
        // No screen opens for the unlisted player, and the refusal is that player's only chat
        // line.
        assertNull(RefitCommandTest.tickUntilScreen(host));
        assertEquals(List.of(LOCKED_COMMAND), other.chatLines());
        host.playAs(host.operator);
        assertInstanceOf(TaczRefitScreen.class, openRefitScreen(host));
    }

    @Test
    void lockSettingsNeedLevelTwoAListedEditorAndAWritableFile() throws Exception {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        // Guest at level 0 lacks permission. Other at level 2 has permission but is not listed
        // once the lock is written.
        ServerPlayer guest = host.join("Guest", 0);
        ServerPlayer other = host.join("Other", 2);
        ModpackLockSettings operatorOnly = new ModpackLockSettings(true, Set.of(host.operator.getUUID()));

        host.playAs(guest);
        // Sent straight as a packet without the screen, so the server-side check is tested on its
        // own.
        NetworkHandler.sendToServer(new SaveModpackLockSettingsC2SPacket(false, Set.of()));
        host.tick();
        assertEquals(List.of("You do not have permission to edit TACZ Refit settings."), guest.chatLines());
        // No file appears, so the refused save wrote nothing.
        assertFalse(Files.exists(lockFile()));

        WeaponRecipeStore.saveLockSettings(host.server, operatorOnly);
        // The text is kept so the test can show that the unlisted player's refused save leaves the
        // file exactly as it was.
        String written = Files.readString(lockFile());
        host.playAs(other);
        NetworkHandler.sendToServer(new SaveModpackLockSettingsC2SPacket(false, Set.of()));
        host.tick();
        assertEquals(List.of("You are not listed as a TACZ Refit lock editor."), other.chatLines());
        assertEquals(written, Files.readString(lockFile()));

        // A listed operator whose lock file cannot be written is told why.
        host.playAs(host.operator);
        openRefitScreen(host);
        // Replacing the lock file with a directory of the same name makes the next write fail,
        // which runs the server's error path.
        Files.delete(lockFile());
        Files.createDirectory(lockFile());
        ScreenInput.clickButton("\u2699");
        ScreenInput.clickButton("Save");
        host.tick();
        // Only the prefix is fixed, because the rest of the line depends on the failure.
        assertTrue(last(host.operator.chatLines()).startsWith("Failed to save TACZ Refit modpack lock settings: "),
                host.operator.chatLines().toString());
    }

    @Test
    void unlistedPlayerIsRefusedByEveryEditPayloadWhileAListedOneGoesOnEditing() throws Exception {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        ServerPlayer other = host.join("Other", 2);
        // Stored state: an ammo recipe with redstone x3 and count 16, and a lock that lists only
        // the operator.
        EditableRecipe stored = new EditableRecipe(RecipeCategory.AMMO, AMMO_9MM,
                List.of(new IngredientEntry(ResourceLocation.withDefaultNamespace("redstone"), 3)), 16);
        WeaponRecipeStore store = WeaponRecipeStore.load(host.server);
        store.putRecipe(stored);
        store.save(host.server);
        WeaponRecipeStore.saveLockSettings(host.server, new ModpackLockSettings(true, Set.of(host.operator.getUUID())));
        // The change each payload would apply: gold x2 and count 8.
        EditableRecipe edited = new EditableRecipe(RecipeCategory.AMMO, AMMO_9MM,
                List.of(new IngredientEntry(ResourceLocation.withDefaultNamespace("gold_ingot"), 2)), 8);
        Map<String, Double> damage = Map.of("damage", 42.0);

        host.playAs(other);
        // Five payloads from the unlisted player, each of a different kind.
        NetworkHandler.sendToServer(new SaveWeaponRecipeC2SPacket(edited));
        NetworkHandler.sendToServer(new SaveWeaponRecipesC2SPacket(List.of(edited)));
        NetworkHandler.sendToServer(new ResetWeaponRecipeC2SPacket(RecipeCategory.AMMO, AMMO_9MM));
        NetworkHandler.sendToServer(new RequestStatEditorC2SPacket(RecipeCategory.WEAPONS, CARBINE));
        NetworkHandler.sendToServer(new SaveStatOverrideC2SPacket(RecipeCategory.WEAPONS, CARBINE, damage));
        // Five ticks handle the five queued payloads.
        for (int tick = 0; tick < 5; tick++) {
            host.tick();
        }
        // One refusal per payload, including the stat editor request.
        assertEquals(List.of(LOCKED_EDIT, LOCKED_EDIT, LOCKED_EDIT, LOCKED_EDIT, LOCKED_EDIT), other.chatLines());
        // The refused stat editor request opens no screen.
        assertNull(host.client.screen);
        WeaponRecipeStore after = WeaponRecipeStore.load(host.server);
        // The store is unchanged: count 16, one recipe and no stat overrides, so the reset was
        // refused too.
        assertEquals(16, after.getRecipes().get(0).resultCount());
        assertEquals(1, after.getRecipes().size());
        assertTrue(after.getStatOverrides().isEmpty());

        host.playAs(host.operator);
        // The listed operator sends the same kinds of payloads, and both are applied.
        NetworkHandler.sendToServer(new SaveWeaponRecipeC2SPacket(edited));
        NetworkHandler.sendToServer(new SaveStatOverrideC2SPacket(RecipeCategory.WEAPONS, CARBINE, damage));
        for (int tick = 0; tick < 5; tick++) {
            host.tick();
        }
        WeaponRecipeStore listed = WeaponRecipeStore.load(host.server);
        assertEquals(8, listed.getRecipes().get(0).resultCount());
        // The override is stored under its key with the value 42.0 that was sent.
        assertEquals(42.0, listed.getStatOverride(RecipeCategory.WEAPONS, CARBINE).values().get("damage"));
        assertFalse(host.operator.chatLines().contains(LOCKED_EDIT));
    }

    @Test
    void lockFileWithoutListedEditorsOrUnreadableLocksNobodyAndMalformedUuidsAreSkipped() throws Exception {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        ServerPlayer other = host.join("Other", 2);
        // Only the parent folder is created, so on the first pass the lock file itself is still
        // missing.
        String op = host.operator.getUUID().toString();
        Files.createDirectories(lockFile().getParent());

        // Missing, enabled with an empty list, empty, malformed: no lock.
        for (String content : new String[] {null, "{\"enabled\":true,\"allowedEditors\":[]}", "", "{\"enabled\": tru"}) {
            // null stands for no file. The first pass leaves the file missing, and each later
            // content overwrites the previous one.
            if (content != null) {
                Files.writeString(lockFile(), content);
            }
            // The content is passed as the failure message, so a failing case names itself.
            assertTrue(opensFor(host, other), String.valueOf(content));
        }
        assertTrue(other.chatLines().stream().noneMatch(LOCKED_COMMAND::equals));

        // One malformed and one valid UUID. The malformed one is skipped and the operator is still
        // listed, so the lock is active for the other player only.
        Files.writeString(lockFile(), "{\"enabled\":true,\"allowedEditors\":[\"not-a-uuid\",\"" + op + "\"]}");
        assertFalse(opensFor(host, other));
        assertEquals(LOCKED_COMMAND, last(other.chatLines()));
        assertTrue(opensFor(host, host.operator));
    }

    private Path lockFile() {
        return folder.resolve("config").resolve("tacz_refit").resolve("modpack.lock");
    }

    /**
     * True when /taczrefit opens the refit screen for that player.
     */
    private static boolean opensFor(StandInHost host, ServerPlayer player) {
        host.playAs(player);
        host.runCommand(player, "/taczrefit");
        return RefitCommandTest.tickUntilScreen(host) instanceof TaczRefitScreen;
    }

    private static TaczRefitScreen openRefitScreen(StandInHost host) {
        // Clears any open screen first, so tickUntilScreen sees the newly opened one rather than a
        // screen left from before.
        host.client.setScreen(null);
        host.runCommand(host.operator, "/taczrefit");
        return assertInstanceOf(TaczRefitScreen.class, RefitCommandTest.tickUntilScreen(host));
    }

    /** The one visible text box on the settings page: the allowed editor UUIDs. */
    private static EditBox visibleBox(TaczRefitScreen screen) {
        // Only visible boxes count, because the hidden recipe page's boxes stay among the
        // children.
        List<EditBox> boxes = screen.children().stream()
                .filter(child -> child instanceof EditBox box && box.visible)
                .map(EditBox.class::cast)
                .toList();
        assertEquals(1, boxes.size());
        return boxes.get(0);
    }

    private static String last(List<String> lines) {
        // Returns an empty string for an empty list, so an assertion fails with a readable message
        // instead of an exception.
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }
}
