/*
 * Builds the chat components that report saved or imported recipes. Each of the four public
 * factories assembles plain literal text around one shared link made by reloadCommand. The
 * factories differ only in the subject (a result name or a count) and in whether they mention that
 * the automatic reload failed. Nothing is sent from here; callers pass the returned component on.
 */
package de.quavato.taczrefit.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;

/**
 * Builds the chat text sent after recipes are saved or imported. Every message ends with a
 * clickable /reload, because the new recipes are applied by that command.
 */
public final class TaczRefitChatMessages {
    private TaczRefitChatMessages() {
    }

    /**
     * The result name is appended as its own component, so its styling and translation survive
     * inside the literal text, giving "Saved recipe: <name>. Use /reload to apply."
     */
    public static Component savedRecipe(Component resultName) {
        return Component.literal("Saved recipe: ")
                .append(resultName)
                .append(Component.literal(". Use "))
                .append(reloadCommand())
                .append(Component.literal(" to apply."));
    }

    /**
     * The count is concatenated as is, with no singular or plural switch: 3 gives "Imported 3
     * recipe(s). Use /reload to apply.", and 0 still produces a message.
     */
    public static Component importedRecipes(int importedCount) {
        return Component.literal("Imported " + importedCount + " recipe(s). Use ")
                .append(reloadCommand())
                .append(Component.literal(" to apply."));
    }

    public static Component savedRecipeReloadFailed(Component resultName) {
        return Component.literal("Saved recipe: ")
                .append(resultName)
                .append(Component.literal(", but the automatic reload failed. Use "))
                .append(reloadCommand())
                .append(Component.literal(" to apply."));
    }

    public static Component importedRecipesReloadFailed(int importedCount) {
        return Component.literal("Imported " + importedCount + " recipe(s), but the automatic reload failed. Use ")
                .append(reloadCommand())
                .append(Component.literal(" to apply."));
    }

    /**
     * A fresh component is built on every call, so each message owns its link. Clicking it runs
     * "/reload" as the player's command.
     */
    private static Component reloadCommand() {
        return Component.literal("/reload")
                .withStyle(style -> style
                        .withColor(ChatFormatting.AQUA)
                        .withUnderlined(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/reload"))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to run /reload"))));
    }
}
