/*
 * Draws and drives a config screen: a header with the title and a SearchBar, a sidebar of
 * MainCategory rows with their visible subcategories, and a scrollable column of widgets to the
 * right. Widgets and categories get their positions only while extractRenderState runs, so each
 * input handler acts on the layout of the last frame drawn. Every handler and the renderer rebuild
 * the widget list through getDisplayedWidgets: the selected category's visible widgets, or the
 * matching widgets of all categories while the search bar holds text. The selected category, the
 * scroll offset and the measured content height persist between calls. SchlibScreenBuilder
 * collects the main categories, and the first one starts selected.
 */
package brinerix.schlib.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import brinerix.schlib.SchlibClient;
import brinerix.schlib.gui.components.SearchBar;
import brinerix.schlib.gui.components.category.Category;
import brinerix.schlib.gui.components.category.MainCategory;
import brinerix.schlib.gui.components.category.SubCategory;
import brinerix.schlib.gui.components.widget.Focusable;
import brinerix.schlib.gui.components.widget.Group;
import brinerix.schlib.gui.components.widget.Widget;
import brinerix.schlib.gui.components.widget.dropdown.Dropdown;
import brinerix.schlib.gui.theme.Theme;

public class SchlibScreen extends Screen {
    private static final int HEADER_HEIGHT = 24;
    private static final int SIDEBAR_WIDTH = 100;
    private static final int SEARCH_WIDTH = 120;
    private static final int PADDING = 4;
    /**
     * Pixels moved per unit of vertical scroll: a wheel step of 1.0 moves the list 20 pixels.
     */
    private static final int SCROLL_STEP = 20;

    /**
     * Public because MainCategory.mouseClicked clears it when a category row is picked.
     */
    public final SearchBar searchBar = new SearchBar();
    private final List<MainCategory> categories;
    /**
     * Null only when the builder added no categories; getDisplayedWidgets may swap a hidden
     * subcategory for its parent.
     */
    private Category selectedCategory;
    private int scrollOffset = 0;
    /**
     * Total height of the displayed widgets, measured during rendering and read by getMaxScroll.
     */
    private int contentHeight = 0;

    protected SchlibScreen(final SchlibScreenBuilder builder) {
        super(builder.title);
        // The screen keeps the builder's own list rather than a copy, so the sidebar order is the
        // order of addCategory calls.
        this.categories = builder.categories;
        this.selectedCategory = this.categories.isEmpty() ? null : this.categories.get(0);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor context, final int mouseX, final int mouseY, final float a) {
        final Theme theme = this.getTheme();
        context.fill(0, 0, this.width, this.height, theme.background);
        context.fill(0, 0, this.width, HEADER_HEIGHT, theme.panel);
        context.fill(0, HEADER_HEIGHT, SIDEBAR_WIDTH, this.height, theme.panel);
        // Centers the title in the header: with a line height of 9, y = (24 - 9) / 2 + 1 = 8.
        context.text(this.font, this.title.getString(), 8, (HEADER_HEIGHT - this.font.lineHeight) / 2 + 1, theme.text, false);

        // Right-aligns the search bar 8 pixels from the edge and centers it vertically: (24 - 16)
        // / 2 = 4.
        this.searchBar.setPosition(this.width - SEARCH_WIDTH - 8, (HEADER_HEIGHT - SearchBar.HEIGHT) / 2, SEARCH_WIDTH);
        this.searchBar.render(context, this.font, theme);

        int categoryY = HEADER_HEIGHT + PADDING;
        for (final MainCategory category : this.categories) {
            // Categories are built without a screen, so the link is set here each frame before
            // layout and render read it.
            category.parentScreen = this;
            // layout returns the y below this category and its visible subcategories, so the next
            // main category stacks directly under them.
            categoryY = category.layout(PADDING, categoryY, SIDEBAR_WIDTH - 2 * PADDING);
            category.render(context, mouseX, mouseY);
        }

        final List<Widget> widgets = this.getDisplayedWidgets();
        // Keep the offset in range when the list got shorter (a search, a collapsed group)
        this.contentHeight = widgets.stream().mapToInt(Widget::getHeight).sum();
        // When the content fits the view, getMaxScroll is negative and the offset clamps to 0.
        this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, this.getMaxScroll()));
        final int contentX = SIDEBAR_WIDTH + PADDING;
        final int contentWidth = this.width - contentX - PADDING;
        int widgetY = HEADER_HEIGHT + PADDING - this.scrollOffset;

        // Clips the rows to the content area below the header, so rows scrolled upward do not draw
        // over it.
        context.enableScissor(contentX, HEADER_HEIGHT, contentX + contentWidth, this.height);
        for (final Widget widget : widgets) {
            // Parent, position and width are reassigned each frame because the same widget can
            // show under another category during a search or move when the scroll changes.
            widget.setParentScreen(this);
            widget.setPosition(contentX, widgetY);
            widget.setWidth(contentWidth);
            widget.render(context, mouseX, mouseY);
            widgetY += widget.getHeight();
        }
        context.disableScissor();
        // Re-measured after drawing, so it counts heights as they stand after setWidth and render;
        // it matches the estimate above when no widget changed height.
        this.contentHeight = widgetY + this.scrollOffset - HEADER_HEIGHT - PADDING;

        // A second pass outside the scissor, so overlays sit above every row and are not clipped
        // by the content area.
        for (final Widget widget : widgets) {
            widget.renderOverlay(context, mouseX, mouseY);
        }

        // No tooltip while the mouse is over the header, even if a scrolled row lies beneath it.
        final Widget hovered = mouseY >= HEADER_HEIGHT ? findHovered(widgets, mouseX, mouseY) : null;
        if (hovered != null) {
            this.renderTooltip(context, hovered, mouseX, mouseY, theme);
        }
    }

    /**
     * Shows the description and, for an invalid value, the validation message as the last line;
     * with neither, nothing is drawn.
     */
    private void renderTooltip(final GuiGraphicsExtractor context, final Widget widget, final int mouseX, final int mouseY, final Theme theme) {
        final List<String> lines = new ArrayList<>();
        if (widget.getDescription() != null && !widget.getDescription().isEmpty()) {
            lines.add(widget.getDescription());
        }
        if (!widget.isValid()) {
            lines.add(widget.getValidationMessage());
        }
        if (lines.isEmpty()) {
            return;
        }

        // With two lines and a line height of 9, the box is the widest line plus 8 wide and 2 * 11
        // + 6 = 28 tall.
        final int boxWidth = lines.stream().mapToInt(this.font::width).max().orElse(0) + 8;
        final int boxHeight = lines.size() * (this.font.lineHeight + 2) + 6;
        // Clamps the box on screen: with a width of 320, a box 100 wide and the mouse at x 300,
        // boxX = min(308, 220) = 220.
        final int boxX = Math.max(0, Math.min(mouseX + 8, this.width - boxWidth));
        final int boxY = Math.max(0, Math.min(mouseY + 8, this.height - boxHeight));
        context.fill(boxX, boxY, boxX + boxWidth, boxY + boxHeight, theme.panel);
        context.fill(boxX, boxY, boxX + boxWidth, boxY + 1, theme.border);

        for (int i = 0; i < lines.size(); i++) {
            // Only the last line can be the validation message, because it is appended after the
            // description.
            final boolean message = !widget.isValid() && i == lines.size() - 1;
            context.text(this.font, lines.get(i), boxX + 4, boxY + 4 + i * (this.font.lineHeight + 2), message ? theme.error : theme.text, false);
        }
    }

    /**
     * Returns the first hovered widget, descending into expanded groups to return the innermost
     * hovered child, or the group itself when no child is hovered.
     */
    private static Widget findHovered(final List<Widget> widgets, final double mouseX, final double mouseY) {
        for (final Widget widget : widgets) {
            if (!widget.isHovered(mouseX, mouseY)) {
                continue;
            }
            if (widget instanceof Group group && group.isExpanded()) {
                final Widget child = findHovered(visible(group.getWidgets()), mouseX, mouseY);
                if (child != null) {
                    return child;
                }
            }
            return widget;
        }
        return null;
    }

    /**
     * The visible widgets of the selected category, or, while the search bar holds text,
     * the matching widgets of every category.
     */
    private List<Widget> getDisplayedWidgets() {
        final List<Widget> widgets = new ArrayList<>();
        if (this.searchBar.getText().isEmpty()) {
            // A subcategory hidden by its visibility condition is replaced by its parent category,
            // so the view never stays on a hidden row.
            if (this.selectedCategory instanceof SubCategory subCategory && !subCategory.isVisible()) {
                this.selectedCategory = subCategory.getParentCategory();
            }
            if (this.selectedCategory != null) {
                for (final Widget widget : visible(this.selectedCategory.getWidgets())) {
                    // Reset here because a search may have set another category on the widget.
                    widget.setParentCategory(this.selectedCategory);
                    widgets.add(widget);
                }
            }
            return widgets;
        }

        for (final MainCategory mainCategory : this.categories) {
            // Searches each main category first, then its visible subcategories, which fixes the
            // order of the results.
            final List<Category> searched = new ArrayList<>(List.of(mainCategory));
            searched.addAll(mainCategory.getVisibleSubCategories());
            for (final Category category : searched) {
                for (final Widget widget : visible(category.getWidgets())) {
                    // A group that doesn't match itself offers its matching widgets instead
                    final List<Widget> candidates = widget instanceof Group group && !this.searchBar.matches(widget, category)
                            ? visible(group.getWidgets()) : List.of(widget);
                    // A group that matches as a whole is added as one candidate with all its
                    // children; otherwise each matching child is listed on its own.
                    for (final Widget candidate : candidates) {
                        if (this.searchBar.matches(candidate, category)) {
                            candidate.setParentCategory(category);
                            widgets.add(candidate);
                        }
                    }
                }
            }
        }
        return widgets;
    }

    /**
     * Keeps only widgets whose isVisible is true; the result of toList cannot be modified.
     */
    private static List<Widget> visible(final List<Widget> widgets) {
        return widgets.stream().filter(Widget::isVisible).toList();
    }

    private static boolean hasOpenDropdown(final Widget widget) {
        if (widget instanceof Dropdown<?> dropdown) {
            return dropdown.isExpanded();
        }
        // Searches groups recursively, so a dropdown open anywhere inside a group counts for the
        // whole group.
        return widget instanceof Group group && group.getWidgets().stream().anyMatch(SchlibScreen::hasOpenDropdown);
    }

    /**
     * Unfocuses every focused widget that a click lands outside of, which applies a text field's edit.
     */
    public static void unfocusOthers(final List<Widget> widgets, final MouseButtonEvent click) {
        for (final Widget widget : widgets) {
            // A widget with an open dropdown keeps its focus even when the click lands outside its
            // bounds, so the click can still reach the open list.
            if (widget instanceof Focusable focusable && focusable.isFocused()
                    && !widget.isHovered(click.x(), click.y()) && !hasOpenDropdown(widget)) {
                focusable.unfocus();
            }
        }
    }

    /**
     * Hands a click to an open dropdown first, then to each widget's reset icon, then to the widget.
     */
    public static boolean dispatchClick(final List<Widget> widgets, final MouseButtonEvent click) {
        // Open dropdowns get the click first, because their list can cover rows below that would
        // otherwise take it.
        for (final Widget widget : widgets) {
            if (hasOpenDropdown(widget) && widget.mouseClicked(click)) {
                return true;
            }
        }
        for (final Widget widget : widgets) {
            // The reset icon is tried before the widget's own click, and the first widget that
            // handles the click ends the dispatch.
            if (widget.handleResetClick(click) || widget.mouseClicked(click)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent click, final boolean doubleClick) {
        final List<Widget> widgets = this.getDisplayedWidgets();
        // Runs before any handler, so a click on the search bar or sidebar still commits and
        // unfocuses an edited field.
        unfocusOthers(widgets, click);
        // The search bar's mouseClicked also drops its focus when the click misses it, so it must
        // run on every click that gets this far.
        if (this.searchBar.mouseClicked(click)) {
            return true;
        }
        for (final MainCategory category : this.categories) {
            if (category.mouseClicked(click)) {
                return true;
            }
        }
        // Clicks in the header never reach widgets, even those scrolled beneath it.
        return click.y() >= HEADER_HEIGHT && dispatchClick(widgets, click);
    }

    @Override
    public boolean mouseReleased(final MouseButtonEvent click) {
        boolean handled = false;
        for (final Widget widget : this.getDisplayedWidgets()) {
            // Every widget is told of the release, with no early stop, so a widget in the middle
            // of a drag always sees the drag end.
            handled |= widget.mouseReleased(click);
        }
        return handled;
    }

    @Override
    public boolean mouseDragged(final MouseButtonEvent click, final double dx, final double dy) {
        for (final Widget widget : this.getDisplayedWidgets()) {
            if (widget.mouseDragged(click, dx, dy)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(final double x, final double y, final double scrollX, final double scrollY) {
        for (final Widget widget : this.getDisplayedWidgets()) {
            // Widgets get the scroll first, and only an unhandled scroll moves the page.
            if (widget.mouseScrolled(x, y, scrollY)) {
                return true;
            }
        }
        final int maxScroll = this.getMaxScroll();
        if (maxScroll <= 0) {
            return false;
        }
        // A positive scrollY scrolls up: from offset 0, scrollY -1 gives 0 + 20 = 20, clamped to
        // maxScroll.
        this.scrollOffset = Math.max(0, Math.min(maxScroll, this.scrollOffset - (int) (scrollY * SCROLL_STEP)));
        return true;
    }

    private int getMaxScroll() {
        // With a height of 240 and content 300 tall, the view is 240 - 28 = 212 tall and the
        // maximum offset is 88.
        return this.contentHeight - (this.height - HEADER_HEIGHT - PADDING);
    }

    @Override
    public boolean keyPressed(final KeyEvent input) {
        for (final Widget widget : this.getDisplayedWidgets()) {
            if (widget instanceof Focusable focusable && focusable.isFocused()) {
                // A focused widget's result is returned even when it declines the key, so such
                // keys never reach the search bar or the default Screen handling, Escape included.
                return widget.keyPressed(input);
            }
        }
        if (this.searchBar.isFocused()) {
            return this.searchBar.keyPressed(input);
        }
        // Reached only when nothing is focused, which leaves Escape to the base Screen's handling.
        return super.keyPressed(input);
    }

    @Override
    public boolean charTyped(final CharacterEvent input) {
        final char chr = (char) input.codepoint();
        for (final Widget widget : this.getDisplayedWidgets()) {
            // Each Focusable is offered the character in list order, and the search bar gets it
            // only if none takes it.
            if (widget instanceof Focusable focusable && focusable.charTyped(chr, input.modifiers())) {
                return true;
            }
        }
        return this.searchBar.charTyped(chr);
    }

    public void setSelectedCategory(final Category category) {
        this.selectedCategory = category;
        // The new category starts at the top of its list.
        this.scrollOffset = 0;
    }

    public Category getSelectedCategory() {
        return this.selectedCategory;
    }

    public Theme getTheme() {
        // Read from the static field each call, so a change to SchlibClient.theme shows on the
        // next frame.
        return SchlibClient.theme;
    }

    public Font getFont() {
        return this.font;
    }

    public static class SchlibScreenBuilder {
        private final Component title;
        private final List<MainCategory> categories = new ArrayList<>();

        private SchlibScreenBuilder(final Component title) {
            this.title = title;
        }

        public static SchlibScreenBuilder create(final Component title) {
            return new SchlibScreenBuilder(title);
        }

        public SchlibScreenBuilder addCategory(final MainCategory category) {
            this.categories.add(category);
            return this;
        }

        public SchlibScreen build() {
            return new SchlibScreen(this);
        }
    }
}
