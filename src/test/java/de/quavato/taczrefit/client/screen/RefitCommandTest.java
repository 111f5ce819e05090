/*
 * Checks that /taczrefit opens TaczRefitScreen for an operator and refuses both the server console
 * and players shut out by the modpack lock. Each test starts a StandInHost in its own JUnit temp
 * folder, runs the command, and then calls tickUntilScreen. That helper ticks the host until the
 * client shows a screen or ten ticks have passed, and StatEditorTest reuses it. The first test
 * saves a recipe into WeaponRecipeStore before the command runs, so the opened screen must show
 * that stored entry next to recipes that were never stored.
 */
package de.quavato.taczrefit.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quavato.taczrefit.TaczRefit;
import de.quavato.taczrefit.recipe.EditableRecipe;
import de.quavato.taczrefit.recipe.IngredientEntry;
import de.quavato.taczrefit.recipe.ModpackLockSettings;
import de.quavato.taczrefit.recipe.RecipeCategory;
import de.quavato.taczrefit.recipe.WeaponRecipeStore;

import host.StandInHost;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1 and J2: the host loads the mod and /taczrefit opens the refit screen on the operator's client. */
class RefitCommandTest {
    private static final ResourceLocation AMMO_9MM = ResourceLocation.fromNamespaceAndPath("tacz", "9mm");
    private static final ResourceLocation CARBINE = ResourceLocation.fromNamespaceAndPath("tacz", "carbine");

    /**
     * A new folder per test means each host starts with no store, lock or export files left by
     * another test.
     */
    @TempDir
    Path folder;

    @Test
    void operatorOpensTheScreenWithStoredRecipesMergedIntoTheSampleOnes() {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        WeaponRecipeStore store = WeaponRecipeStore.load(host.server);
        // The redstone x3 giving 16 is exactly what the assertions below read back from the
        // screen.
        store.putRecipe(new EditableRecipe(RecipeCategory.AMMO, AMMO_9MM,
                List.of(new IngredientEntry(ResourceLocation.withDefaultNamespace("redstone"), 3)), 16));
        store.save(host.server);

        // Both the bare command and the open subcommand are checked, and clearing the screen first
        // matters because tickUntilScreen returns at once when a screen is already set.
        for (String command : List.of("/taczrefit", "/taczrefit open")) {
            host.client.setScreen(null);
            host.runCommand(host.operator, command);
            TaczRefitScreen screen = assertInstanceOf(TaczRefitScreen.class, tickUntilScreen(host));

            EditableRecipe ammo = screen.detailRecipe(RecipeCategory.AMMO, AMMO_9MM);
            assertEquals(16, ammo.resultCount());
            assertEquals(1, ammo.ingredients().size());
            assertEquals("minecraft:redstone", ammo.ingredients().get(0).itemId().toString());
            assertEquals(3, ammo.ingredients().get(0).count());
            // The carbine was never put into the store, so a non-empty ingredient list shows the
            // stored ammo entry was added to the other recipes and did not replace them.
            assertTrue(screen.detailRecipe(RecipeCategory.WEAPONS, CARBINE).ingredients().size() > 0);
        }
        // The check uses contains because the two runs can add more than one line to the
        // operator's chat.
        assertTrue(host.operator.chatLines().contains("TACZ Refit opened."));
    }

    @Test
    void consoleAndLockedPlayersAreRefused() throws Exception {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        // createCommandSourceStack is the server's own source and has no player behind it.
        host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack(), "/taczrefit");
        assertEquals(List.of("This command can only be used by a player."), host.server.consoleLines());

        // The lock is on and its only listed id is a random UUID, which cannot be the operator's,
        // so the operator is refused below.
        WeaponRecipeStore.saveLockSettings(host.server, new ModpackLockSettings(true, Set.of(UUID.randomUUID())));
        host.runCommand(host.operator, "/taczrefit");
        // tickUntilScreen returns null here because no screen appears within its ten ticks.
        assertNull(tickUntilScreen(host));
        assertEquals(List.of("TACZ Refit is locked for this modpack."), host.operator.chatLines());
    }

    /**
     * Stops as soon as client.screen is non-null, so it runs between zero and ten ticks, and
     * returns null if nothing opened.
     */
    static Object tickUntilScreen(StandInHost host) {
        for (int tick = 0; tick < 10 && host.client.screen == null; tick++) {
            host.tick();
        }
        return host.client.screen;
    }
}
