package de.quavato.taczrefit.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;

/**
 * Builds the chat text sent after recipes are saved or imported. Both messages end with a
 * clickable /reload, because the new recipes are applied by that command.
 */
public final class TaczRefitChatMessages {
    private TaczRefitChatMessages() {
    }

    public static Component savedRecipe(Component resultName) {
        return Component.m_237113_("Saved recipe: ")
                .m_7220_(resultName)
                .m_7220_(Component.m_237113_(". Use "))
                .m_7220_(reloadCommand())
                .m_7220_(Component.m_237113_(" to apply."));
    }

    public static Component importedRecipes(int importedCount) {
        // importedCount is printed as given, so zero still produces an "Imported 0 recipe(s)"
        // message.
        return Component.m_237113_("Imported " + importedCount + " recipe(s). Use ")
                .m_7220_(reloadCommand())
                .m_7220_(Component.m_237113_(" to apply."));
    }

    /**
     * Clicking runs /reload as the clicking player, so that player's own permission for /reload
     * still applies.
     */
    private static Component reloadCommand() {
        return Component.m_237113_("/reload")
                .m_130938_(style -> style
                        .m_131140_(ChatFormatting.AQUA)
                        .m_131162_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/reload"))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Click to run /reload"))));
    }
}
