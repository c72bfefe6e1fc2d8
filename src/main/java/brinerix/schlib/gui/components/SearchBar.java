/*
 * Holds the search text and focus state for the screen header. The screen positions and draws it
 * each frame, routes clicks, keys and typed characters to it, and reads getText to choose between
 * the selected category's view and search results. matches compares the lowercased query with a
 * widget's label, description and tags, and with its category's tags. Text grows only through
 * charTyped while focused and shrinks one character per Backspace, and clearSearch empties it when
 * a sidebar row is clicked.
 */
package brinerix.schlib.gui.components;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;

import brinerix.schlib.gui.components.category.Category;
import brinerix.schlib.gui.components.widget.Widget;
import brinerix.schlib.gui.theme.Theme;
import brinerix.schlib.utils.RenderUtils2D;

/**
 * The text field at the top of the screen that filters the widgets of every category.
 */
public class SearchBar {
    public static final int HEIGHT = 16;

    private String text = "";
    private boolean focused = false;
    private int x, y, width;

    public void setPosition(final int x, final int y, final int width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public void render(final GuiGraphicsExtractor context, final Font font, final Theme theme) {
        context.fill(this.x, this.y, this.x + this.width, this.y + HEIGHT, this.focused ? theme.background : theme.widget);
        RenderUtils2D.drawOutline(context, this.x, this.y, this.x + this.width, this.y + HEIGHT, this.focused ? theme.accent : theme.border);

        // The placeholder appears only when the text is empty and the bar is unfocused; a focused
        // bar shows its text followed by a "_" cursor.
        final boolean empty = this.text.isEmpty() && !this.focused;
        final String shown = empty ? "Search..." : this.text + (this.focused ? "_" : "");
        // Clips long text to the box; the text is drawn from the left, so the end of a long query
        // is what gets cut off.
        context.enableScissor(this.x + 2, this.y, this.x + this.width - 2, this.y + HEIGHT);
        context.text(font, shown, this.x + 4, this.y + (HEIGHT - font.lineHeight) / 2 + 1, empty ? theme.muted : theme.text, false);
        context.disableScissor();
    }

    public boolean mouseClicked(final MouseButtonEvent click) {
        // A right click, or any click outside the box, unfocuses the bar and returns false, so the
        // screen passes the click on.
        this.focused = click.button() == 0 && click.x() >= this.x && click.x() <= this.x + this.width
                && click.y() >= this.y && click.y() <= this.y + HEIGHT;
        return this.focused;
    }

    public boolean keyPressed(final KeyEvent input) {
        // Backspace on empty text does nothing, but the key is still reported as handled below.
        if (input.key() == GLFW.GLFW_KEY_BACKSPACE && !this.text.isEmpty()) {
            this.text = this.text.substring(0, this.text.length() - 1);
        } else if (input.key() == GLFW.GLFW_KEY_ENTER || input.key() == GLFW.GLFW_KEY_ESCAPE) {
            this.focused = false;
        }
        // Always true: the screen calls this only while the bar is focused, so every key is
        // consumed there, unhandled ones included.
        return true;
    }

    public boolean charTyped(final char chr) {
        // Characters below 32 are control characters and are rejected, as is any character while
        // unfocused.
        if (!this.focused || chr < 32) {
            return false;
        }
        this.text += chr;
        return true;
    }

    /**
     * Whether a widget's label, description or search tags, or its category's search tags, contain the search text.
     */
    public boolean matches(final Widget widget, final Category category) {
        // Lowercasing with Locale.ROOT makes matching ignore case without depending on the default
        // locale: "SPE" matches "Speed".
        final String query = this.text.toLowerCase(Locale.ROOT);
        if (contains(widget.getLabel(), query) || contains(widget.getDescription(), query)) {
            return true;
        }
        for (final String tag : widget.getSearchTags()) {
            if (contains(tag, query)) {
                return true;
            }
        }
        return category.getSearchTags().stream().anyMatch(tag -> contains(tag, query));
    }

    private static boolean contains(final String value, final String query) {
        // A null label or description never matches.
        return value != null && value.toLowerCase(Locale.ROOT).contains(query);
    }

    public void clearSearch() {
        this.text = "";
        this.focused = false;
    }

    public String getText() {
        return this.text;
    }

    public boolean isFocused() {
        return this.focused;
    }
}
