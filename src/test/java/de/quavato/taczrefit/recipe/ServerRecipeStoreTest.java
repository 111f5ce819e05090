/*
 * Checks WeaponRecipeStore and the recipe save and reset packets on the server side. The cases are
 * moving exports and older JSON files into the internal store at .tacz_refit/backend/recipes.dat,
 * an unreadable store, Item Scrapper output, permission refusals, dropping unknown items and
 * ingredients past eight, reload failure messages, and batching of several saves. Each test starts
 * a StandInHost in its own temp folder. Packets sent with PacketDistributor.sendToServer take
 * effect only after host.tick or runAllTasks, and the test then loads the store again and checks
 * chat lines and the reload count.
 */
package de.quavato.taczrefit.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quavato.taczrefit.TaczRefit;
import de.quavato.taczrefit.network.ResetWeaponRecipeC2SPacket;
import de.quavato.taczrefit.network.SaveWeaponRecipeC2SPacket;

import host.StandInHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J15 and J16 and the server's rules for recipe payloads. */
class ServerRecipeStoreTest {
    private static final ResourceLocation AMMO_9MM = ResourceLocation.fromNamespaceAndPath("tacz", "9mm");
    private static final ResourceLocation REDSTONE = ResourceLocation.withDefaultNamespace("redstone");
    /**
     * Plain JSON holding one AMMO recipe with result count 4, whose ingredient nbt is not valid
     * SNBT, so a load must drop that tag and still keep the recipe.
     */
    private static final String ONE_RECIPE = "{\"recipes\":[{\"category\":\"AMMO\",\"result\":\"tacz:9mm\",\"resultCount\":4,"
            + "\"ingredients\":[{\"item\":\"minecraft:redstone\",\"nbt\":\"{broken\",\"count\":2}]}]}";

    @TempDir
    Path folder;

    @Test
    void defaultExportsAndOlderStoresAreMovedIntoTheInternalStore() throws Exception {
        // An encrypted export written by one server is read by another and moved into its store.
        StandInHost first = StandInHost.start(folder.resolve("a"), TaczRefit.class);
        WeaponRecipeStore store = WeaponRecipeStore.load(first.server);
        store.putRecipe(ammo(List.of(IngredientEntry.item(REDSTONE, null, 3))));
        // Saving on the first host writes the encrypted default export under config/tacz_refit,
        // which is copied below.
        store.save(first.server);
        Path export = Path.of("config", "tacz_refit", "default_recipes.taczrefit");
        // Loading the base recipes returns seven entries and also writes base_recipes.taczrefit
        // into the first host's config folder.
        List<EditableRecipe> base = WeaponRecipeStore.loadBaseRecipes(first.server);
        assertEquals(7, base.size());
        assertTrue(Files.exists(folder.resolve("a/config/tacz_refit/base_recipes.taczrefit")));

        Path second = folder.resolve("b");
        Files.createDirectories(second.resolve(export).getParent());
        // The export is copied into the second root before that host starts, so its first load
        // reads the other server's file.
        Files.copy(folder.resolve("a").resolve(export), second.resolve(export));
        StandInHost host = StandInHost.start(second, TaczRefit.class);
        assertEquals(3, WeaponRecipeStore.load(host.server).getRecipes().get(0).ingredients().get(0).count());
        // After the export is deleted the recipe is still there, which shows the load moved it
        // into the second host's internal store.
        Files.delete(second.resolve(export));
        assertEquals(1, WeaponRecipeStore.load(host.server).getRecipes().size());

        // Plain JSON in each older place (and as the default export) is read, stored and removed;
        // the invalid SNBT on its ingredient is ignored.
        List<Path> places = List.of(Path.of("config", "tacz_refit", "default_recipes.taczrefit"),
                Path.of("backend", "tacz_refit_recipes.json"), Path.of("world", "data", "tacz_refit", "tacz_refit_recipes.json"),
                Path.of("config", "tacz_refit_recipes.json"), Path.of("world", "serverconfig", "tacz_refit_recipes.json"));
        for (int i = 0; i < places.size(); i++) {
            Path root = folder.resolve("old" + i);
            // The host starts before the file is written, so the file is picked up on load and not
            // at startup.
            StandInHost old = StandInHost.start(root, TaczRefit.class);
            Files.createDirectories(root.resolve(places.get(i)).getParent());
            Files.writeString(root.resolve(places.get(i)), ONE_RECIPE);
            EditableRecipe read = WeaponRecipeStore.load(old.server).getRecipes().get(0);
            assertEquals(4, read.resultCount());
            assertNull(read.ingredients().get(0).tag());
            assertTrue(Files.exists(root.resolve(".tacz_refit/backend/recipes.dat")));
            // Only the default export at index 0 stays in place, and every older file is removed
            // once its recipe is stored.
            assertEquals(i == 0, Files.exists(root.resolve(places.get(i))));
        }
    }

    @Test
    void unreadableInternalStoreGivesAnEmptyStore() throws Exception {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        Path internal = folder.resolve(".tacz_refit/backend/recipes.dat");
        Files.createDirectories(internal.getParent());
        Files.writeString(internal, "not a store");
        Files.createDirectories(folder.resolve("config/tacz_refit"));
        // A valid default export next to the unreadable store is not used as a fallback, and the
        // load comes back empty.
        Files.writeString(folder.resolve("config/tacz_refit/default_recipes.taczrefit"), ONE_RECIPE);
        assertTrue(WeaponRecipeStore.load(host.server).getRecipes().isEmpty());
    }

    @Test
    void itemScrapperFilesAreWrittenWhenThatModIsLoaded() throws Exception {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        // ModList.get() is global, so the entry is removed in finally even if the save throws.
        ModList.get().add("item_scrapper", "Item Scrapper");
        try {
            WeaponRecipeStore store = WeaponRecipeStore.load(host.server);
            store.putRecipe(ammo(List.of(IngredientEntry.item(REDSTONE, null, 3))));
            store.save(host.server);
        } finally {
            ModList.get().remove("item_scrapper");
        }
        Path scrapper = host.server.getWorldPath(LevelResource.DATAPACK_DIR).resolve("tacz_refit/data/tacz_refit/item_scrapper");
        // The recipe result file names the 9mm ammo, and the transforms file names the ammo item.
        assertTrue(Files.readString(scrapper.resolve("recipes/tacz_refit_results.json")).contains("tacz:ammo/9mm"));
        assertTrue(Files.readString(scrapper.resolve("transforms/tacz_refit_transforms.json")).contains("tacz:ammo"));
    }

    @Test
    void playersBelowLevelTwoAreRefusedAndNothingIsStored() {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        // A permission level of 0 is below the level two that editing needs.
        ServerPlayer guest = host.join("Guest", 0);
        host.playAs(guest);
        // Both packets go out in one send, and each is refused with its own chat line.
        PacketDistributor.sendToServer(new SaveWeaponRecipeC2SPacket(ammo(List.of(IngredientEntry.item(REDSTONE, null, 1)))),
                new ResetWeaponRecipeC2SPacket(RecipeCategory.AMMO, AMMO_9MM));
        host.tick();
        assertEquals(List.of("You do not have permission to edit TACZ Refit recipes.",
                "You do not have permission to reset TACZ Refit recipes."), guest.chatLines());
        // No .tacz_refit folder and no reload show that neither packet touched the store or the
        // server.
        assertFalse(Files.exists(folder.resolve(".tacz_refit")));
        assertEquals(0, host.server.reloadCount());
    }

    @Test
    void unregisteredItemsAndIngredientsPastEightAreDropped() {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        List<IngredientEntry> ingredients = new ArrayList<>();
        // The unregistered item comes first and is followed by redstone with counts 1 to 10.
        ingredients.add(IngredientEntry.item(ResourceLocation.fromNamespaceAndPath("nowhere", "thing"), null, 1));
        for (int i = 1; i <= 10; i++) {
            ingredients.add(IngredientEntry.item(REDSTONE, null, i));
        }
        PacketDistributor.sendToServer(new SaveWeaponRecipeC2SPacket(ammo(ingredients)));
        host.tick();
        List<IngredientEntry> stored = WeaponRecipeStore.load(host.server).getRecipes().get(0).ingredients();
        // The unknown item is dropped before the cap applies, so the first eight redstone entries
        // remain, the last with count 8.
        assertEquals(8, stored.size());
        assertEquals(List.of(REDSTONE), stored.stream().map(IngredientEntry::itemId).distinct().toList());
        assertEquals(8, stored.get(7).count());
    }

    @Test
    void failedReloadGivesTheReloadFailedMessage() throws Exception {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        // A selected pack whose pack.mcmeta is not valid JSON makes the reload after a save fail.
        Path broken = host.server.getWorldPath(LevelResource.DATAPACK_DIR).resolve("broken");
        Files.createDirectories(broken);
        Files.writeString(broken.resolve("pack.mcmeta"), "{ not json");
        host.server.getPackRepository().reload();
        LinkedHashSet<String> selected = new LinkedHashSet<>(host.server.getPackRepository().getSelectedIds());
        selected.add("file/broken");
        host.server.getPackRepository().setSelected(selected);

        PacketDistributor.sendToServer(new SaveWeaponRecipeC2SPacket(ammo(List.of(IngredientEntry.item(REDSTONE, null, 1)))));
        host.tick();
        // The recipe is still stored although the reload failed, and only the message changes.
        assertEquals(List.of("Saved recipe: tacz:9mm, but the automatic reload failed. Use /reload to apply."), host.operator.chatLines());
        assertEquals(1, WeaponRecipeStore.load(host.server).getRecipes().size());
    }

    @Test
    void savesSentTogetherAreAppliedInBatchesWithFewerReloads() {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        // The three senders have different permission levels, the operator and levels 2 and 3, and
        // all of them may save.
        List<ServerPlayer> senders = List.of(host.operator, host.join("Second", 2), host.join("Third", 3));
        List<ResourceLocation> results = List.of(AMMO_9MM, ResourceLocation.fromNamespaceAndPath("tacz", "12g"),
                ResourceLocation.fromNamespaceAndPath("tacz", "carbine"));
        for (int i = 0; i < 3; i++) {
            host.playAs(senders.get(i));
            RecipeCategory category = i == 2 ? RecipeCategory.WEAPONS : RecipeCategory.AMMO;
            PacketDistributor.sendToServer(new SaveWeaponRecipeC2SPacket(
                    new EditableRecipe(category, results.get(i), List.of(IngredientEntry.item(REDSTONE, null, i + 1)), 1)));
        }
        // runAllTasks handles all three queued saves together, and they lead to two reloads, not
        // three.
        host.server.runAllTasks();
        assertEquals(2, host.server.reloadCount());
        for (int i = 0; i < 3; i++) {
            // Each sender gets its own confirmation that names only their own result.
            assertEquals(List.of("Saved recipe: " + results.get(i) + ". Use /reload to apply."), senders.get(i).chatLines());
        }
        assertEquals(3, WeaponRecipeStore.load(host.server).getRecipes().size());
    }

    private static EditableRecipe ammo(List<IngredientEntry> ingredients) {
        // The ingredients are copied into an ArrayList so the recipe gets a mutable list even when
        // List.of is passed; the result count is always 16.
        return new EditableRecipe(RecipeCategory.AMMO, AMMO_9MM, new ArrayList<>(ingredients), 16);
    }
}
