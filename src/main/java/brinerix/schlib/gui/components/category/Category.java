/*
 * Base for the sidebar's rows. It stores a label, search tags and widgets taken from a builder,
 * and draws one row HEIGHT pixels tall, highlighted when it is the parent screen's selected
 * category or is under the mouse. Its position is set by MainCategory.layout, and parentScreen
 * must be assigned before render, which reads the theme, selection and font from it. Visibility
 * comes from an optional supplier; with none set, isVisible returns true. The builder uses a self
 * type so that chained calls on subclass builders keep the subclass type.
 */
package brinerix.schlib.gui.components.category;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

import brinerix.schlib.gui.SchlibScreen;
import brinerix.schlib.gui.components.widget.Widget;
import brinerix.schlib.gui.theme.Theme;

/**
 * A row in the screen's sidebar that holds widgets.
 */
public abstract class Category {
    /**
     * Row height, which is also the step MainCategory.layout uses between stacked rows.
     */
    protected static final int HEIGHT = 16;

    protected String label;
    protected List<String> searchTags;
    protected List<Widget> widgets;
    protected int x, y;
    protected int width;
    /**
     * Assigned by the screen, or by the main category for subcategories, on every layout pass.
     */
    public SchlibScreen parentScreen;
    private Supplier<Boolean> visibilityChecker;

    protected Category(final Builder<?> builder) {
        this.label = builder.label;
        // The builder's lists are kept as they are, not copied.
        this.searchTags = builder.searchTags;
        this.widgets = builder.widgets;
    }

    public void render(final GuiGraphicsExtractor context, final double mouseX, final double mouseY) {
        final Theme theme = this.parentScreen.getTheme();
        final boolean selected = this.parentScreen.getSelectedCategory() == this;

        if (selected) {
            context.fill(this.x, this.y, this.x + this.width, this.y + HEIGHT, theme.active);
            // A 2-pixel accent strip marks the selected row's left edge.
            context.fill(this.x, this.y, this.x + 2, this.y + HEIGHT, theme.accent);
        } else if (this.isHovered(mouseX, mouseY)) {
            context.fill(this.x, this.y, this.x + this.width, this.y + HEIGHT, theme.hover);
        }

        // Centers the label: with a line height of 9, textY = y + (16 - 9) / 2 + 1 = y + 4.
        final int textY = this.y + (HEIGHT - this.parentScreen.getFont().lineHeight) / 2 + 1;
        context.text(this.parentScreen.getFont(), this.label, this.x + 6, textY, selected ? theme.text : theme.muted, false);
    }

    public boolean isHovered(final double mouseX, final double mouseY) {
        // Right and bottom edges are exclusive, so rows stacked at y and y + 16 are never both
        // hovered.
        return mouseX >= this.x && mouseX < this.x + this.width && mouseY >= this.y && mouseY < this.y + HEIGHT;
    }

    public abstract boolean mouseClicked(final MouseButtonEvent click);

    public void setVisibilityChecker(final Supplier<Boolean> checker) {
        this.visibilityChecker = checker;
    }

    public boolean isVisible() {
        // The supplier is called on every check, so visibility follows the current config values.
        return this.visibilityChecker == null || this.visibilityChecker.get();
    }

    public String getLabel() {
        return this.label;
    }

    public List<String> getSearchTags() {
        return this.searchTags;
    }

    public List<Widget> getWidgets() {
        return this.widgets;
    }

    public abstract static class Builder<T extends Builder<T>> {
        /**
         * An unset label draws as empty text.
         */
        protected String label = "";
        protected List<String> searchTags = new ArrayList<>();
        protected final List<Widget> widgets = new ArrayList<>();

        public T label(final String label) {
            this.label = label;
            return this.self();
        }

        public T searchTags(final List<String> searchTags) {
            // Replaces the list rather than adding to it.
            this.searchTags = searchTags;
            return this.self();
        }

        public T addWidget(final Widget widget) {
            this.widgets.add(widget);
            return this.self();
        }

        protected abstract T self();
        public abstract Category build();
    }
}
