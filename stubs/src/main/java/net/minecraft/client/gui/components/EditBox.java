// Stand-in for the game's one-line text field. It keeps a value cut to a maximum length (32 until
// set), a cursor and a highlight position (the selection lies between the two; typing replaces
// it), and tells its responder about every new value. Keys and typed characters only reach it
// while it is focused, visible and active.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    public static final int DEFAULT_MAX_LENGTH = 32;

    private static final int KEY_A = 65;
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_DELETE = 261;
    private static final int KEY_HOME = 268;
    private static final int KEY_END = 269;
    private static final int MOD_SHIFT = 0x1;
    private static final int MOD_CONTROL = 0x2;
    private static final int TEXT_COLOR = 0xFFE0E0E0;
    private static final int TEXT_COLOR_INACTIVE = 0xFF707070;
    private static final int HINT_COLOR = 0xFF808080;

    private final Font font;
    private String value = "";
    private int maxLength = DEFAULT_MAX_LENGTH;
    private int cursorPos;
    private int highlightPos;
    private int displayPos;
    private Consumer<String> responder;
    private String suggestion;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font == null ? new Font() : font;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Replaces the value (cut to the maximum length), puts the cursor at its end with nothing
     * selected and tells the responder.
     */
    public void setValue(String text) {
        String newValue = text == null ? "" : text;
        if (newValue.length() > this.maxLength) {
            newValue = newValue.substring(0, this.maxLength);
        }
        this.value = newValue;
        this.cursorPos = newValue.length();
        this.highlightPos = this.cursorPos;
        onValueChange();
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /**
     * Sets the longest value allowed. A longer current value is cut and the responder told.
     */
    public void setMaxLength(int length) {
        this.maxLength = Math.max(0, length);
        if (this.value.length() > this.maxLength) {
            this.value = this.value.substring(0, this.maxLength);
            this.cursorPos = Math.min(this.cursorPos, this.value.length());
            this.highlightPos = Math.min(this.highlightPos, this.value.length());
            onValueChange();
        }
    }

    /**
     * Grey text drawn after the value; null or "" draws nothing.
     */
    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    /**
     * Moves the cursor, clamped to the value. The highlight position stays, so a selection from
     * it to the new cursor remains.
     */
    public void setCursorPosition(int position) {
        this.cursorPos = clamp(position);
    }

    /**
     * Sets the other end of the selection, clamped to the value.
     */
    public void setHighlightPos(int position) {
        this.highlightPos = clamp(position);
    }

    /**
     * Puts the text in place of the selection (or at the cursor), as far as the maximum length
     * allows; characters that cannot be typed are dropped. The cursor ends after the new text.
     */
    public void insertText(String text) {
        String filtered = filter(text);
        int start = selectionStart();
        int end = selectionEnd();
        int room = this.maxLength - this.value.length() + (end - start);
        if (room <= 0 && start == end) {
            return;
        }
        if (filtered.length() > room) {
            filtered = filtered.substring(0, Math.max(0, room));
        }
        this.value = this.value.substring(0, start) + filtered + this.value.substring(end);
        this.cursorPos = start + filtered.length();
        this.highlightPos = this.cursorPos;
        onValueChange();
    }

    /**
     * A left click moves the cursor to the character under the mouse and drops any selection.
     * The screen gives the box focus.
     */
    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - textX();
        int index = this.displayPos;
        int column = 0;
        while (index < this.value.length() && column + Font.CHAR_WIDTH / 2 <= offset) {
            column += Font.CHAR_WIDTH;
            index++;
        }
        this.cursorPos = clamp(index);
        this.highlightPos = this.cursorPos;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (!isAllowedChar(codePoint)) {
            return false;
        }
        insertText(Character.toString(codePoint));
        return true;
    }

    /**
     * Backspace and Delete remove the selection or one character; Left and Right move the cursor
     * one character, Home and End to either end, extending the selection while Shift is held;
     * Ctrl+A selects everything.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        boolean shift = (modifiers & MOD_SHIFT) != 0;
        boolean control = (modifiers & MOD_CONTROL) != 0;
        if (control && keyCode == KEY_A) {
            this.cursorPos = this.value.length();
            this.highlightPos = 0;
            return true;
        }
        switch (keyCode) {
            case KEY_BACKSPACE -> {
                deleteChars(-1);
                return true;
            }
            case KEY_DELETE -> {
                deleteChars(1);
                return true;
            }
            case KEY_LEFT -> {
                moveCursorTo(this.cursorPos - 1, shift);
                return true;
            }
            case KEY_RIGHT -> {
                moveCursorTo(this.cursorPos + 1, shift);
                return true;
            }
            case KEY_HOME -> {
                moveCursorTo(0, shift);
                return true;
            }
            case KEY_END -> {
                moveCursorTo(this.value.length(), shift);
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        guiGraphics.fill(x, y, x + this.width, y + this.height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        guiGraphics.fill(x + 1, y + 1, x + this.width - 1, y + this.height - 1, 0xFF000000);
        int textX = textX();
        int textY = textY();
        int innerWidth = innerWidth();
        scrollToCursor(innerWidth);
        String shown = fitFrom(this.displayPos, innerWidth);
        int color = this.active ? TEXT_COLOR : TEXT_COLOR_INACTIVE;

        int selStart = Math.max(selectionStart(), this.displayPos);
        int selEnd = Math.min(selectionEnd(), this.displayPos + shown.length());
        if (isFocused() && selEnd > selStart) {
            int left = textX + (selStart - this.displayPos) * Font.CHAR_WIDTH;
            int right = textX + (selEnd - this.displayPos) * Font.CHAR_WIDTH;
            guiGraphics.fill(left, textY - 1, right, textY + this.font.lineHeight, 0xFF2050C0);
        }
        if (!shown.isEmpty()) {
            guiGraphics.drawString(this.font, shown, textX, textY, color, true);
        }
        int end = textX + this.font.width(shown);
        if (this.suggestion != null && !this.suggestion.isEmpty() && this.cursorPos == this.value.length()) {
            guiGraphics.drawString(this.font, this.suggestion, end, textY, HINT_COLOR, false);
        }
        if (isFocused()) {
            // The cursor is a bar before the character it stands at, or an underscore at the end.
            int cursorX = textX + (this.cursorPos - this.displayPos) * Font.CHAR_WIDTH;
            if (this.cursorPos < this.value.length()) {
                guiGraphics.fill(cursorX, textY - 1, cursorX + 1, textY + this.font.lineHeight, 0xFFD0D0D0);
            } else {
                guiGraphics.fill(cursorX, textY + this.font.lineHeight - 2, cursorX + Font.CHAR_WIDTH - 1,
                        textY + this.font.lineHeight - 1, color);
            }
        }
    }

    private void deleteChars(int direction) {
        if (selectionStart() != selectionEnd()) {
            insertText("");
            return;
        }
        int target = clamp(this.cursorPos + direction);
        int start = Math.min(target, this.cursorPos);
        int end = Math.max(target, this.cursorPos);
        if (start == end) {
            return;
        }
        this.value = this.value.substring(0, start) + this.value.substring(end);
        this.cursorPos = start;
        this.highlightPos = start;
        onValueChange();
    }

    private void moveCursorTo(int position, boolean extendSelection) {
        this.cursorPos = clamp(position);
        if (!extendSelection) {
            this.highlightPos = this.cursorPos;
        }
    }

    private boolean canConsumeInput() {
        return this.visible && this.active && isFocused();
    }

    private void onValueChange() {
        if (this.responder != null) {
            this.responder.accept(this.value);
        }
    }

    /**
     * Keeps the cursor inside the visible part of the value.
     */
    private void scrollToCursor(int innerWidth) {
        int columns = Math.max(1, innerWidth / Font.CHAR_WIDTH);
        this.displayPos = Math.min(this.displayPos, this.value.length());
        if (this.cursorPos < this.displayPos) {
            this.displayPos = this.cursorPos;
        } else if (this.cursorPos - this.displayPos >= columns) {
            this.displayPos = this.cursorPos - columns + 1;
        }
        this.displayPos = Math.max(0, this.displayPos);
    }

    private String fitFrom(int start, int innerWidth) {
        int columns = Math.max(0, innerWidth / Font.CHAR_WIDTH);
        int end = Math.min(this.value.length(), start + columns);
        return start >= end ? "" : this.value.substring(start, end);
    }

    private int textX() {
        return getX() + 4;
    }

    private int textY() {
        return getY() + (this.height - 8) / 2;
    }

    private int innerWidth() {
        return Math.max(0, this.width - 8);
    }

    private int selectionStart() {
        return Math.min(clamp(this.cursorPos), clamp(this.highlightPos));
    }

    private int selectionEnd() {
        return Math.max(clamp(this.cursorPos), clamp(this.highlightPos));
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, this.value.length()));
    }

    private static String filter(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isAllowedChar(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Control characters, DEL and the section sign (a formatting marker) cannot be typed.
     */
    private static boolean isAllowedChar(char c) {
        return c != '\u00A7' && c >= ' ' && c != 127;
    }
}
