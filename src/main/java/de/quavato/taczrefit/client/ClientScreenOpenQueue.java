/*
 * Holds one pending request to open TaczRefitScreen and opens it from the client tick instead of
 * at once. Callers queue recipes and lock settings through an openAfterCommandScreenCloses
 * overload. onClientTick then counts down a few Post ticks and waits for a player. It calls
 * setScreen and checks whether the new screen became current, retrying a bounded number of times.
 * All state is static, so queueing again replaces any request still pending and resets the delay
 * and attempt counter.
 */
package de.quavato.taczrefit.client;

import com.mojang.logging.LogUtils;

import de.quavato.taczrefit.client.screen.TaczRefitScreen;
import de.quavato.taczrefit.recipe.EditableRecipe;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = "tacz_refit", value = Dist.CLIENT)
public final class ClientScreenOpenQueue {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Counts only setScreen calls. Ticks spent waiting for a player never use up an attempt.
     */
    private static final int MAX_OPEN_ATTEMPTS = 5;

    /**
     * A non-null value is the only "request pending" signal onClientTick reads. It is cleared on
     * success and when the request is given up.
     */
    private static List<EditableRecipe> pendingRecipes;
    private static List<EditableRecipe> pendingBaseRecipes;
    private static Set<String> pendingCustomRecipeKeys;
    private static boolean pendingModpackLocked;
    private static boolean pendingLockEnabled;
    private static String pendingLockEditorUuids;
    private static int ticksUntilOpen;
    private static int openAttempts;

    private ClientScreenOpenQueue() {
    }

    /**
     * Passing through the next overload, the same list serves as both current and base recipes,
     * locks are off, and the editor UUID string is empty.
     */
    public static void openAfterCommandScreenCloses(List<EditableRecipe> recipes) {
        openAfterCommandScreenCloses(recipes, Set.of());
    }

    public static void openAfterCommandScreenCloses(List<EditableRecipe> recipes, Set<String> customRecipeKeys) {
        openAfterCommandScreenCloses(recipes, recipes, customRecipeKeys, false, false, "");
    }

    public static void openAfterCommandScreenCloses(List<EditableRecipe> recipes, List<EditableRecipe> baseRecipes,
            Set<String> customRecipeKeys, boolean modpackLocked, boolean lockEnabled, String lockEditorUuids) {
        // Each entry goes through EditableRecipe::copy into an unmodifiable list, which is what
        // the screen later receives.
        pendingRecipes = recipes.stream()
                .map(EditableRecipe::copy)
                .toList();
        pendingBaseRecipes = baseRecipes.stream()
                .map(EditableRecipe::copy)
                .toList();
        // Set.copyOf throws on a null set or null element, so callers must pass a set with no
        // nulls.
        pendingCustomRecipeKeys = Set.copyOf(customRecipeKeys);
        pendingModpackLocked = modpackLocked;
        pendingLockEnabled = lockEnabled;
        pendingLockEditorUuids = lockEditorUuids;
        // The check in onClientTick post-decrements, so a delay of 2 opens the screen on the third
        // Post tick after queueing.
        ticksUntilOpen = 2;
        openAttempts = 0;
        LOGGER.info("Queued TACZ Refit screen open with {} recipe(s)", pendingRecipes.size());
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (pendingRecipes == null) {
            return;
        }
        if (ticksUntilOpen-- > 0) {
            return;
        }

        List<EditableRecipe> recipes = pendingRecipes;
        // This fallback keeps the screen from receiving a null key set.
        Set<String> customRecipeKeys = pendingCustomRecipeKeys == null ? Set.of() : pendingCustomRecipeKeys;
        Minecraft minecraft = Minecraft.getInstance();
        // While minecraft.player is null, the delay is re-armed without counting an attempt.
        // This wait has no limit.
        if (minecraft.player == null) {
            ticksUntilOpen = 2;
            return;
        }

        // The attempt is counted before calling setScreen, so the first call is attempt 1. After
        // the fifth call that does not stick, the request is dropped.
        openAttempts++;
        minecraft.setScreen(new TaczRefitScreen(recipes, pendingBaseRecipes, customRecipeKeys, pendingModpackLocked, pendingLockEnabled, pendingLockEditorUuids));
        // If minecraft.screen is not the new screen after the call, the open is retried until
        // MAX_OPEN_ATTEMPTS, then dropped with a warning.
        if (minecraft.screen instanceof TaczRefitScreen) {
            LOGGER.info("Opened TACZ Refit screen after {} attempt(s)", openAttempts);
            pendingRecipes = null;
            pendingCustomRecipeKeys = null;
            openAttempts = 0;
            return;
        }

        if (openAttempts >= MAX_OPEN_ATTEMPTS) {
            LOGGER.warn("Failed to open TACZ Refit screen after {} attempt(s); current screen is {}",
                    openAttempts, minecraft.screen);
            pendingRecipes = null;
            pendingCustomRecipeKeys = null;
            openAttempts = 0;
            return;
        }

        LOGGER.warn("TACZ Refit screen open attempt {} did not stick; retrying", openAttempts);
        // A delay of 1 means the next Post tick only decrements it to 0 and returns. The tick
        // after that retries, so retries happen every second tick.
        ticksUntilOpen = 1;
    }
}
