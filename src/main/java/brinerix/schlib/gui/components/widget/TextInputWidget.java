/*
 * Implements a single-line text field that sits at the right end of a labelled settings row,
 * reading its stored value through a supplier and writing it back through a consumer. While
 * unfocused it shows the stored value, or the placeholder when that value is empty. A left click
 * inside the field copies the stored value into a private edit buffer, and keys and typed
 * characters then change only that buffer. Enter, a click outside the field or unfocus commits the
 * buffer through the setter, while Escape reloads it from the getter. Field geometry is recomputed
 * on every render, and mouse hit tests read that geometry.
 */
package brinerix.schlib.gui.components.widget;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;

import brinerix.schlib.annotations.TextInput;
import brinerix.schlib.gui.theme.Theme;
import brinerix.schlib.utils.RenderUtils2D;

public class TextInputWidget extends Widget implements Focusable {
    /**
     * Milliseconds between caret visibility toggles in render; resetCursor restarts this interval
     * so the caret stays solid right after an edit or a move.
     */
    private static final int CURSOR_BLINK_SPEED = 500;
    private static final int MIN_FIELD_WIDTH = 80;
    private static final int FIELD_HEIGHT = 16;

    private final Supplier<String> getter;
    private final Consumer<String> setter;
    private final String placeholder;
    /**
     * Zero or a negative value means no limit, because charTyped only checks the length when this
     * is positive.
     */
    private final int maxLength;
    private final TextInput.InputType inputType;

    private boolean focused = false;
    /**
     * Working copy edited while focused; the setter only sees it on commit, and Escape, onReset or
     * a fresh focus overwrite it from the getter.
     */
    private String editText = "";
    private int cursorPos = 0;
    /**
     * A value of -1 in either end means no selection, and equal ends also count as none in
     * hasSelection; the ends may be in either order, so users take min and max.
     */
    private int selectionStart = -1;
    private int selectionEnd = -1;
    private long lastBlink = 0;
    private boolean cursorVisible = true;

    /**
     * Written by calculatePositions during render, so mouseClicked hit-tests against the layout
     * drawn in the last frame.
     */
    private int fieldX;
    private int fieldY;
    private int fieldWidth;

    protected TextInputWidget(final Builder builder) {
        super(builder);
        this.getter = builder.getter;
        this.setter = builder.setter;
        // A null placeholder becomes an empty string so render can draw it without a check.
        this.placeholder = builder.placeholder != null ? builder.placeholder : "";
        this.maxLength = builder.maxLength;
        this.inputType = builder.inputType;
    }

    @Override
    public void render(final GuiGraphicsExtractor context, final double mouseX, final double mouseY) {
        super.render(context, mouseX, mouseY);

        this.calculatePositions();
        this.renderTextField(context);

        final long currentTime = System.currentTimeMillis();
        // Toggles the caret once more than CURSOR_BLINK_SPEED has passed since the last toggle, so
        // the blink rate depends on frames only through that check.
        if (currentTime - this.lastBlink > CURSOR_BLINK_SPEED) {
            this.cursorVisible = !this.cursorVisible;
            this.lastBlink = currentTime;
        }
    }

    private void calculatePositions() {
        final Minecraft client = Minecraft.getInstance();
        // While focused the width follows the edit buffer, so the field widens as the user types.
        final String displayText = this.focused ? this.editText : (this.getter.get() != null ? this.getter.get() : "");
        final int textWidth = client.font.width(displayText);
        // Ten pixels of slack over the text, but never narrower than 80; a 100-pixel text gives a
        // 110-pixel field.
        this.fieldWidth = Math.max(MIN_FIELD_WIDTH, textWidth + 10);
        // Right-aligns the field just left of the reset strip; with x 0, width 200,
        // clickablePadding 19 and fieldWidth 80 the field starts at 101.
        this.fieldX = this.x + this.width - this.clickablePadding - this.fieldWidth;
        this.fieldY = this.y + 2;
    }

    private void renderTextField(final GuiGraphicsExtractor context) {
        final Theme theme = this.parentScreen.getTheme();
        final Minecraft client = Minecraft.getInstance();

        final int bgColor = this.focused
                ? theme.windowBackgroundColor
                : theme.controlBackgroundColor;
        context.fill(this.fieldX, this.fieldY, this.fieldX + this.fieldWidth, this.fieldY + FIELD_HEIGHT, bgColor);

        // An invalid value takes priority over focus when picking the border color.
        final int borderColor = !this.isValid()
                ? theme.error
                : this.focused
                ? theme.keyboardFocusColor
                : theme.borderColor;
        RenderUtils2D.drawOutline(context, this.fieldX, this.fieldY, this.fieldX + this.fieldWidth, this.fieldY + FIELD_HEIGHT, borderColor);

        // Centers a line in the 16-pixel field; with a 9-pixel font line this gives (16 - 9) / 2 +
        // 1 = 4 pixels below the field top.
        final int textY = this.fieldY + (FIELD_HEIGHT - client.font.lineHeight) / 2 + 1;
        final int textX = this.fieldX + 4;

        // Clip text rendering to field bounds (with small padding)
        context.enableScissor(this.fieldX + 2, this.fieldY, this.fieldX + this.fieldWidth - 2, this.fieldY + FIELD_HEIGHT);

        final String text = this.getter.get();
        final boolean empty = text == null || text.isEmpty();
        // Gray placeholder text only shows when unfocused and the stored value is null or empty; a
        // focused empty field shows nothing but the caret.
        final String displayText = this.focused ? this.editText : (empty ? this.placeholder : text);
        final int textColor = empty && !this.focused
                ? theme.systemGray
                : theme.textColor;
        context.text(client.font, displayText, textX, textY, textColor, false);

        if (this.focused && this.hasSelection()) {
            final int start = Math.min(this.selectionStart, this.selectionEnd);
            final int end = Math.max(this.selectionStart, this.selectionEnd);
            // The highlight starts at the pixel width of the text before the selection and spans
            // the width of the selected text, drawn over the text in a fixed color.
            final int selX = textX + client.font.width(this.editText.substring(0, start));
            final int selWidth = client.font.width(this.editText.substring(start, end));
            context.fill(selX, textY, selX + selWidth, textY + client.font.lineHeight - 2, 0x801E90FF);
        }

        if (this.focused && this.cursorVisible) {
            // The caret index is clamped to the buffer length before taking the substring.
            final int cursorX = textX + client.font.width(this.editText.substring(0, Math.min(this.cursorPos, this.editText.length())));
            context.fill(cursorX, textY, cursorX + 1, textY + client.font.lineHeight - 2, theme.textColor);
        }

        // Disable scissor
        context.disableScissor();
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent click) {
        // Only the primary button is handled; any other button is left to other handlers.
        if (click.button() != 0) {
            return false;
        }

        if (click.x() >= this.fieldX && click.x() <= this.fieldX + this.fieldWidth &&
                click.y() >= this.fieldY && click.y() <= this.fieldY + FIELD_HEIGHT) {

            // The first click loads the stored value with the caret at the end, and a click on an
            // already focused field only moves the caret.
            if (!this.focused) {
                this.focused = true;
                final String text = this.getter.get();
                this.editText = text != null ? text : "";
                this.cursorPos = this.editText.length();
                this.clearSelection();
            } else {
                // Subtracting 4 matches the textX offset in renderTextField, so x 0 lines up with
                // the first character.
                final int relativeX = (int)(click.x() - this.fieldX - 4);
                this.cursorPos = this.getClickedPosition(relativeX);
                this.clearSelection();
            }
            this.resetCursor();
            return true;
        }

        // A click outside a focused field commits and consumes the click, so it does not also
        // reach the widget underneath.
        if (this.focused) {
            this.applyInput();
            this.focused = false;
            this.clearSelection();
            return true;
        }

        return false;
    }

    @Override
    public boolean keyPressed(final KeyEvent input) {
        if (!this.focused) {
            return false;
        }

        // Select-all is the only path here that creates a selection, always spanning the whole
        // buffer with the caret at the end.
        if (input.isSelectAll()) {
            this.selectionStart = 0;
            this.selectionEnd = this.editText.length();
            this.cursorPos = this.editText.length();
            return true;
        }

        if (input.isPaste()) {
            if (this.hasSelection()) {
                this.deleteSelection();
            }
            // Pasted characters go through charTyped one by one, so type filters and maxLength
            // apply, and characters past the limit are dropped silently.
            final String clipboard = Minecraft.getInstance().keyboardHandler.getClipboard();
            if (clipboard != null) {
                // Each character goes through the same filter as a typed one
                clipboard.chars().forEach(chr -> this.charTyped((char) chr, 0));
            }
            return true;
        }

        if (input.isCopy()) {
            if (this.hasSelection()) {
                Minecraft.getInstance().keyboardHandler.setClipboard(this.getSelectedText());
            } else {
                // Copy with no selection copies the whole buffer instead.
                Minecraft.getInstance().keyboardHandler.setClipboard(this.editText);
            }
            return true;
        }

        if (input.isCut()) {
            // Cut with no selection changes nothing but still consumes the key.
            if (this.hasSelection()) {
                Minecraft.getInstance().keyboardHandler.setClipboard(this.getSelectedText());
                this.deleteSelection();
            }
            return true;
        }

        final int keyCode = input.key();

        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            this.applyInput();
            this.focused = false;
            this.clearSelection();
            return true;
        }

        // Escape drops the edits by reloading from the getter without calling the setter.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.focused = false;
            final String text = this.getter.get();
            this.editText = text != null ? text : "";
            this.clearSelection();
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (this.hasSelection()) {
                this.deleteSelection();
            } else if (this.cursorPos > 0) {
                // Removes the character left of the caret; at position 0 nothing changes.
                this.editText = this.editText.substring(0, this.cursorPos - 1) + this.editText.substring(this.cursorPos);
                this.cursorPos--;
            }
            this.resetCursor();
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_DELETE) {
            if (this.hasSelection()) {
                this.deleteSelection();
            } else if (this.cursorPos < this.editText.length()) {
                // Deletes the character right of the caret, which stays in place.
                this.editText = this.editText.substring(0, this.cursorPos) + this.editText.substring(this.cursorPos + 1);
            }
            this.resetCursor();
            return true;
        }

        if (input.isLeft()) {
            this.clearSelection();
            if (this.cursorPos > 0) {
                this.cursorPos--;
            }
            this.resetCursor();
            return true;
        }

        if (input.isRight()) {
            this.clearSelection();
            if (this.cursorPos < this.editText.length()) {
                this.cursorPos++;
            }
            this.resetCursor();
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_HOME) {
            this.clearSelection();
            this.cursorPos = 0;
            this.resetCursor();
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_END) {
            this.clearSelection();
            this.cursorPos = this.editText.length();
            this.resetCursor();
            return true;
        }

        // Every other key is consumed while focused, so it cannot trigger other shortcuts;
        // printable characters are handled separately by charTyped.
        return true;
    }

    public boolean charTyped(final char chr, final int modifiers) {
        if (!this.focused) {
            return false;
        }

        // Control characters return false so a caller can pass them on, while characters refused
        // by the type filter return true and are swallowed.
        if (chr < 32) {
            return false;
        }

        if (!this.isAllowedChatCharacter(chr)) {
            return true;
        }

        // The selection is deleted before the length check, so typing over a selection in a full
        // field still replaces it as long as room is left afterwards.
        if (this.hasSelection()) {
            this.deleteSelection();
        }

        if (this.maxLength > 0 && this.editText.length() >= this.maxLength) {
            return true;
        }

        insertText(String.valueOf(chr));
        return true;
    }

    private boolean isAllowedChatCharacter(final char chr) {
        return switch (this.inputType) {
            // A minus sign is accepted only at caret position 0 and only if the buffer has none;
            // FLOAT also accepts a single decimal point anywhere.
            case INTEGER -> Character.isDigit(chr) || (chr == '-' && this.cursorPos == 0 && !this.editText.contains("-"));
            case FLOAT -> Character.isDigit(chr) || (chr == '-' && this.cursorPos == 0 && !this.editText.contains("-")) || (chr == '.' && !this.editText.contains("."));
            case TEXT -> true;
        };
    }

    private void insertText(final String text) {
        // Splices at the caret, which must lie between 0 and the buffer length for the substrings
        // to be valid.
        this.editText = this.editText.substring(0, this.cursorPos) + text + this.editText.substring(this.cursorPos);
        this.cursorPos += text.length();
        this.resetCursor();
    }

    private void applyInput() {
        this.setter.accept(this.editText);
    }

    private int getClickedPosition(final int clickX) {
        // Returns the index before the first prefix wider than the click; with 6-pixel glyphs in
        // "abc", a click at 8 first fails at prefix width 12 (i = 2) and gives 1, the gap after
        // "a".
        if (clickX <= 0) {
            return 0;
        }
        final Minecraft client = Minecraft.getInstance();

        for (int i = 0; i <= this.editText.length(); i++) {
            final int w = client.font.width(this.editText.substring(0, i));
            if (clickX < w) {
                return Math.max(0, i - 1);
            }
        }

        // A click past the end of the text puts the caret at the end.
        return this.editText.length();
    }

    private boolean hasSelection() {
        return this.selectionStart != -1 && this.selectionEnd != -1 && this.selectionStart != this.selectionEnd;
    }

    private String getSelectedText() {
        if (!this.hasSelection()) {
            return "";
        }
        final int start = Math.min(this.selectionStart, this.selectionEnd);
        final int end = Math.max(this.selectionStart, this.selectionEnd);
        return this.editText.substring(start, end);
    }

    private void deleteSelection() {
        if (!this.hasSelection()) {
            return;
        }
        final int start = Math.min(this.selectionStart, this.selectionEnd);
        final int end = Math.max(this.selectionStart, this.selectionEnd);
        this.editText = this.editText.substring(0, start) + this.editText.substring(end);
        // The caret moves to where the removed text began.
        this.cursorPos = start;
        this.clearSelection();
    }

    private void clearSelection() {
        this.selectionStart = -1;
        this.selectionEnd = -1;
    }

    /**
     * Makes the caret visible at once and restarts the blink timer so it stays visible for a full
     * interval.
     */
    private void resetCursor() {
        this.cursorVisible = true;
        this.lastBlink = System.currentTimeMillis();
    }

    @Override
    protected void onReset() {
        // Called by Widget.handleResetClick after the reset action has run, so the getter already
        // returns the restored value; focus is left as it was.
        final String text = this.getter.get();
        this.editText = text != null ? text : "";
        this.cursorPos = this.editText.length();
        this.clearSelection();
    }

    @Override
    public boolean isFocused() {
        return this.focused;
    }

    @Override
    public void unfocus() {
        // Commits the same way as Enter; it does nothing when not focused.
        if (this.focused) {
            this.applyInput();
            this.focused = false;
            this.clearSelection();
        }
    }

    /**
     * Drags and releases are ignored, so there is no mouse selection.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        return false;
    }

    public static class Builder extends Widget.Builder<Builder> {
        protected Supplier<String> getter;
        protected Consumer<String> setter;
        protected String placeholder = "";
        protected int maxLength = 0;
        protected TextInput.InputType inputType = TextInput.InputType.TEXT;

        /**
         * Must be called before build, because render and commit use the getter and setter without
         * a null check.
         */
        public Builder value(final Supplier<String> getter, final Consumer<String> setter) {
            this.getter = getter;
            this.setter = setter;
            return this.self();
        }

        public Builder placeholder(final String placeholder) {
            this.placeholder = placeholder;
            return this.self();
        }

        public Builder maxLength(final int maxLength) {
            this.maxLength = maxLength;
            return this.self();
        }

        public Builder inputType(final TextInput.InputType inputType) {
            this.inputType = inputType;
            return this.self();
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public TextInputWidget build() {
            return new TextInputWidget(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
