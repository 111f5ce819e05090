// Stand-in for the game's yes/no question screen: a title, a wrapped message and Yes and No
// buttons that hand true or false to the callback. Escape answers No.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;

/**
 * Asks a yes/no question: init wraps the message to the screen width and places the Yes and No
 * buttons below it, each handing its answer to the callback, and render draws the centred title
 * and message lines before the buttons.
 */
public class ConfirmScreen extends Screen {
    private static final int KEY_ESCAPE = 256;
    private static final int BUTTON_WIDTH = 150;
    private static final int BUTTON_HEIGHT = 20;
    private static final int MIN_WRAP_WIDTH = 60;

    protected final BooleanConsumer callback;
    private final Component message;
    /**
     * The labels here are fixed English text, whereas the game's screen uses its translated Yes
     * and No components.
     */
    protected Component yesButton = Component.literal("Yes");
    protected Component noButton = Component.literal("No");
    private List<String> messageLines = List.of();

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message == null ? Component.empty() : message;
    }

    @Override
    protected void init() {
        this.messageLines = wrap(this.message.getString(), Math.max(MIN_WRAP_WIDTH, this.width - 50));
        int buttonY = buttonY();
        addRenderableWidget(Button.builder(this.yesButton, button -> this.callback.accept(true))
                .bounds(this.width / 2 - BUTTON_WIDTH - 5, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());
        addRenderableWidget(Button.builder(this.noButton, button -> this.callback.accept(false))
                .bounds(this.width / 2 + 5, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        int titleWidth = this.font.width(this.title.getString());
        guiGraphics.drawString(this.font, this.title, (this.width - titleWidth) / 2, titleY(), 0xFFFFFFFF, true);
        int lineY = messageTop();
        for (String line : this.messageLines) {
            guiGraphics.drawString(this.font, line, (this.width - this.font.width(line)) / 2, lineY, 0xFFFFFFFF, true);
            lineY += this.font.lineHeight;
        }
        for (Renderable renderable : this.renderables) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE) {
            this.callback.accept(false);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private int titleY() {
        return Math.max(10, this.height / 2 - 60);
    }

    private int messageTop() {
        return titleY() + 20;
    }

    /**
     * The buttons sit 20 units below the message, but never off the bottom of the screen.
     */
    private int buttonY() {
        int below = messageTop() + this.messageLines.size() * this.font.lineHeight + 20;
        return Math.max(0, Math.min(below, this.height - BUTTON_HEIGHT - 4));
    }

    /**
     * Breaks the text into lines no wider than maxWidth, at spaces where possible.
     */
    private List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (this.font.width(candidate) <= maxWidth) {
                line.setLength(0);
                line.append(candidate);
                continue;
            }
            if (line.length() > 0) {
                lines.add(line.toString());
                line.setLength(0);
            }
            String rest = word;
            while (this.font.width(rest) > maxWidth && rest.length() > 1) {
                int fit = Math.max(1, maxWidth / Font.CHAR_WIDTH);
                lines.add(rest.substring(0, Math.min(fit, rest.length())));
                rest = rest.substring(Math.min(fit, rest.length()));
            }
            line.append(rest);
        }
        if (line.length() > 0 || lines.isEmpty()) {
            lines.add(line.toString());
        }
        return lines;
    }
}
