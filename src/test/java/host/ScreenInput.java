package host;

import static org.junit.jupiter.api.Assertions.fail;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

/** Test input on the current screen, the way a player clicks and types. */
public final class ScreenInput {
    private ScreenInput() {
    }

    /** Left-clicks the centre of the visible button with the given label. */
    public static void clickButton(String label) {
        Screen screen = Minecraft.getInstance().screen;
        for (Object child : screen.children()) {
            if (child instanceof Button button && button.visible && button.getMessage().getString().equals(label)) {
                click(button, 0);
                return;
            }
        }
        fail("No visible button '" + label + "' on " + screen);
    }

    public static void click(AbstractWidget widget, int button) {
        click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, button);
    }

    public static void click(double x, double y, int button) {
        Screen screen = Minecraft.getInstance().screen;
        screen.mouseClicked(x, y, button);
        screen.mouseReleased(x, y, button);
    }

    /** Clicks the box, selects its whole value and types the text over it. */
    public static void typeInto(EditBox box, String text) {
        click(box, 0);
        box.setHighlightPos(0);
        box.setCursorPosition(box.getValue().length());
        Screen screen = Minecraft.getInstance().screen;
        for (char c : text.toCharArray()) {
            screen.charTyped(c, 0);
        }
    }
}
