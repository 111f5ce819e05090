// Stand-in for the game's screen base class, kept plain: no narration, no tab navigation. It holds
// the client, font, size and title, a list of widgets (children for input, renderables for
// drawing) and the focused widget, and passes mouse and keyboard input on to them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable {
    private static final int KEY_ESCAPE = 256;

    protected final Component title;
    protected final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    /**
     * Takes the client, its font and the GUI size, drops every widget and the focus, and builds
     * the screen again through init().
     */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        this.focused = null;
        this.dragging = false;
        init();
    }

    protected void init() {
    }

    /**
     * Adds a widget that is both drawn and given input, and returns it.
     */
    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        this.renderables.add(widget);
        this.children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        this.renderables.clear();
        this.children.clear();
    }

    /**
     * The widgets that take input, in the order they were added.
     */
    public List<? extends GuiEventListener> children() {
        return this.children;
    }

    /**
     * Draws the background, then every renderable in the order added.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : this.renderables) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Darkens the whole screen area.
     */
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, this.width, this.height, 0xC0101010);
    }

    /**
     * Moves the focus: the old widget is told it lost it, the new one that it has it.
     */
    public void setFocused(GuiEventListener listener) {
        if (this.focused == listener) {
            if (listener != null) {
                listener.setFocused(true);
            }
            return;
        }
        if (this.focused != null) {
            this.focused.setFocused(false);
        }
        this.focused = listener;
        if (listener != null) {
            listener.setFocused(true);
        }
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    /**
     * Offers the click to each widget in order. The first that takes it becomes focused; a left
     * click also starts a drag for it.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(this.children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                if (button == 0) {
                    setDragging(true);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Ends a drag and gives the release to the widget under the mouse, if any.
     */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            setDragging(false);
        }
        GuiEventListener child = childAt(mouseX, mouseY);
        return child != null && child.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * A left-button drag goes to the focused widget while a drag is on.
     */
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.focused != null && this.dragging && button == 0) {
            return this.focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }
        return false;
    }

    /**
     * The wheel goes to the widget under the mouse, if any.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        GuiEventListener child = childAt(mouseX, mouseY);
        return child != null && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Escape (256) closes the screen when shouldCloseOnEsc allows; other keys go to the focused
     * widget.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return this.focused != null && this.focused.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Typed characters go to the focused widget.
     */
    public boolean charTyped(char codePoint, int modifiers) {
        return this.focused != null && this.focused.charTyped(codePoint, modifiers);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    /**
     * Leaves the screen: the client shows no screen afterwards.
     */
    public void onClose() {
        this.minecraft.setScreen(null);
    }

    /**
     * Called by the client when this screen is replaced or closed.
     */
    public void removed() {
    }

    public void tick() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    private GuiEventListener childAt(double mouseX, double mouseY) {
        for (GuiEventListener child : this.children) {
            if (child.isMouseOver(mouseX, mouseY)) {
                return child;
            }
        }
        return null;
    }
}
