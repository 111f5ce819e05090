/*
 * Registers an operator-only /taczrefit command, with an optional open subcommand, that gathers
 * recipe data on the server and sends it to the calling player to open the refit editor.
 * openEditor first turns away non-player sources and players the modpack lock applies to. It then
 * merges the currently loaded recipes with stored ones by recipe key and records which keys came
 * from storage. The merged list, the base recipes and the lock state go out together in one
 * packet. The command returns 1 on success and 0 on either refusal.
 */
package de.quavato.taczrefit.command;

import com.mojang.brigadier.CommandDispatcher;

import de.quavato.taczrefit.network.NetworkHandler;
import de.quavato.taczrefit.network.OpenRefitScreenS2CPacket;
import de.quavato.taczrefit.recipe.EditableRecipe;
import de.quavato.taczrefit.recipe.ModpackLockSettings;
import de.quavato.taczrefit.recipe.TaczRecipeLookup;
import de.quavato.taczrefit.recipe.WeaponRecipeStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class TaczRefitCommands
{
    private TaczRefitCommands()
    {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher)
    {
        // Both the bare command and the open literal run openEditor, and
        // requires(hasPermission(2)) blocks both for sources below permission level 2.
        dispatcher.register(Commands.literal("taczrefit")
                .requires(source -> source.hasPermission(2))
                .executes(context -> openEditor(context.getSource()))
                .then(Commands.literal("open")
                        .executes(context -> openEditor(context.getSource()))));
    }

    private static int openEditor(CommandSourceStack source)
    {
        if (!(source.getEntity() instanceof ServerPlayer player))
        {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        // The settings are loaded once and reused for the lock check and for the lock fields sent
        // to the client.
        ModpackLockSettings lockSettings = WeaponRecipeStore.loadLockSettings(player.server);

        if (lockSettings.isLockedFor(player.getUUID()))
        {
            source.sendFailure(Component.literal("TACZ Refit is locked for this modpack."));
            return 0;
        }

        // Insertion order follows the current recipes. A stored recipe with a new key is appended
        // at the end, while one whose key already exists replaces the value but keeps that key's
        // position.
        Map<String, EditableRecipe> mergedRecipes = new LinkedHashMap<>();
        List<EditableRecipe> baseRecipes = WeaponRecipeStore.loadBaseRecipes(player.server);

        for (EditableRecipe recipe : TaczRecipeLookup.loadCurrentRecipes(player.server))
        {
            mergedRecipes.put(recipe.key(), recipe);
        }

        Set<String> customRecipeKeys = new LinkedHashSet<>();

        // Stored recipes replace the current ones; a stored recipe without a result tag keeps the current tag.
        for (EditableRecipe recipe : WeaponRecipeStore.load(player.server).getRecipes())
        {
            EditableRecipe currentRecipe = mergedRecipes.get(recipe.key());

            EditableRecipe editedRecipe =
                    !recipe.hasResultTag()
                    && currentRecipe != null
                    && currentRecipe.hasResultTag()
                    ? recipe.withResultTag(currentRecipe.resultTag())
                    : recipe;

            mergedRecipes.put(recipe.key(), editedRecipe);
            // customRecipeKeys ends up holding exactly the keys read from storage, in stored order
            // and without duplicates, whether or not a current recipe had the same key.
            customRecipeKeys.add(recipe.key());
        }

        // Allowed editor UUIDs travel as one newline-separated string; an empty editor set gives
        // an empty string.
        String lockEditorUuids = lockSettings.allowedEditors().stream()
                .map(UUID::toString)
                .collect(Collectors.joining("\n"));

        // modpackLocked carries the per-player lock result, while lockEnabled carries the raw
        // enabled flag of the settings.
        NetworkHandler.sendToPlayer(
                player,
                new OpenRefitScreenS2CPacket(
                        new ArrayList<>(mergedRecipes.values()),
                        baseRecipes,
                        customRecipeKeys,
                        lockSettings.isLockedFor(player.getUUID()),
                        lockSettings.enabled(),
                        lockEditorUuids
                )
        );

        // Passing false means the success message is not broadcast to other operators.
        source.sendSuccess(
                () -> Component.literal("TACZ Refit opened."),
                false
        );

        return 1;
    }
}
