/*
 * Shows a header row that a left click opens and shuts, with its visible child widgets stacked
 * beneath it, indented six pixels and given the group's width less the indent. render lays out the
 * children on each frame: it hands down the parent screen and category and sets each child's
 * position and width. It then sets the group's height to cover the children, so callers see the
 * full height only after a render. Mouse, scroll and key events go to the shown children first,
 * and only an unclaimed left click on the header flips expanded. While the group is collapsed, no
 * child is drawn or sent events.
 */
package brinerix.schlib.gui.components.widget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import brinerix.schlib.gui.SchlibScreen;
import brinerix.schlib.gui.theme.Theme;

/**
 * A collapsible header row with its widgets laid out beneath it.
 */
public class Group extends Widget implements Focusable {
    private static final int HEADER_HEIGHT = 21;
    private static final int INDENT = 6;

    private final List<Widget> widgets;
    private boolean expanded;

    protected Group(final Builder builder) {
        super(builder);
        this.widgets = builder.widgets;
        this.expanded = builder.expanded;
    }

    @Override
    public void render(final GuiGraphicsExtractor context, final double mouseX, final double mouseY) {
        // Reset to the header height before super.render, so that the base render sees only the
        // header and not the total from the last frame.
        this.height = HEADER_HEIGHT;
        super.render(context, mouseX, mouseY);
        this.renderArrow(context, this.parentScreen.getTheme());

        int childY = this.y + HEADER_HEIGHT;
        for (final Widget widget : this.getShownWidgets()) {
            widget.setParentScreen(this.parentScreen);
            widget.setParentCategory(this.parentCategory);
            widget.setPosition(this.x + INDENT, childY);
            widget.setWidth(this.width - INDENT);
            widget.render(context, mouseX, mouseY);
            childY += widget.getHeight();
        }
        // Each child adds its height: two children of 20 and 30 give 21 + 20 + 30 = 71. A
        // collapsed group stays at 21.
        this.height = childY - this.y;
    }

    private void renderArrow(final GuiGraphicsExtractor context, final Theme theme) {
        // The arrow sits six pixels in from the right padding and is centred on the 21-pixel
        // header, so centerY is y + 10.
        final int arrowX = this.x + this.width - this.clickablePadding - 6;
        final int centerY = this.y + HEADER_HEIGHT / 2;
        // When expanded, three shrinking horizontal lines (5, 3 and 1 pixels wide) form a downward
        // arrow. When collapsed, three shrinking vertical lines form an arrow pointing right.
        if (this.expanded) {
            context.horizontalLine(arrowX, arrowX + 4, centerY - 1, theme.muted);
            context.horizontalLine(arrowX + 1, arrowX + 3, centerY, theme.muted);
            context.horizontalLine(arrowX + 2, arrowX + 2, centerY + 1, theme.muted);
        } else {
            context.verticalLine(arrowX + 1, centerY - 2, centerY + 2, theme.muted);
            context.verticalLine(arrowX + 2, centerY - 1, centerY + 1, theme.muted);
            context.verticalLine(arrowX + 3, centerY, centerY, theme.muted);
        }
    }

    @Override
    public void renderOverlay(final GuiGraphicsExtractor context, final double mouseX, final double mouseY) {
        for (final Widget widget : this.getShownWidgets()) {
            widget.renderOverlay(context, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent click) {
        final List<Widget> shown = this.getShownWidgets();
        // Both calls receive only the shown list, so hidden children and the children of a
        // collapsed group are never passed the click.
        SchlibScreen.unfocusOthers(shown, click);
        if (SchlibScreen.dispatchClick(shown, click)) {
            return true;
        }
        // The bottom edge of the header is excluded (y < y + HEADER_HEIGHT), so a click on the
        // first child's top pixel row is not read as a header click.
        if (click.button() == 0 && click.x() >= this.x && click.x() <= this.x + this.width
                && click.y() >= this.y && click.y() < this.y + HEADER_HEIGHT) {
            this.expanded = !this.expanded;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(final MouseButtonEvent click, final double offsetX, final double offsetY) {
        for (final Widget widget : this.getShownWidgets()) {
            if (widget.mouseDragged(click, offsetX, offsetY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(final MouseButtonEvent click) {
        boolean handled = false;
        for (final Widget widget : this.getShownWidgets()) {
            // The non-short-circuit OR gives every shown child the release, so each child can end
            // its own drag even after an earlier child has returned true.
            handled |= widget.mouseReleased(click);
        }
        return handled;
    }

    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double amount) {
        for (final Widget widget : this.getShownWidgets()) {
            if (widget.mouseScrolled(mouseX, mouseY, amount)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(final KeyEvent input) {
        for (final Widget widget : this.getShownWidgets()) {
            if (widget instanceof Focusable focusable && focusable.isFocused()) {
                // Keys go only to the first focused child, and that child's answer is returned
                // unchanged.
                return widget.keyPressed(input);
            }
        }
        return false;
    }

    @Override
    public boolean charTyped(final char chr, final int modifiers) {
        for (final Widget widget : this.getShownWidgets()) {
            // Characters are offered to each Focusable child in turn. The Focusable default
            // refuses them, so only children that override charTyped, such as nested groups, can
            // take them.
            if (widget instanceof Focusable focusable && focusable.charTyped(chr, modifiers)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isFocused() {
        // Checks all children, including hidden ones and those of a collapsed group, unlike the
        // event methods, which use getShownWidgets.
        return this.widgets.stream().anyMatch(widget -> widget instanceof Focusable focusable && focusable.isFocused());
    }

    @Override
    public void unfocus() {
        for (final Widget widget : this.widgets) {
            if (widget instanceof Focusable focusable && focusable.isFocused()) {
                focusable.unfocus();
            }
        }
    }

    private List<Widget> getShownWidgets() {
        // Builds a new list on each call. A collapsed group gets an empty list, so loops over it
        // do nothing.
        return this.expanded ? this.widgets.stream().filter(Widget::isVisible).toList() : List.of();
    }

    public List<Widget> getWidgets() {
        // Returns the list the builder filled, which the group keeps as its own, not a copy.
        return this.widgets;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public static class Builder extends Widget.Builder<Builder> {
        protected final List<Widget> widgets = new ArrayList<>();
        /**
         * Groups start expanded unless expanded(false) is called.
         */
        protected boolean expanded = true;

        public Builder expanded(final boolean expanded) {
            this.expanded = expanded;
            return this.self();
        }

        public Builder addWidget(final Widget widget) {
            this.widgets.add(widget);
            return this.self();
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Group build() {
            return new Group(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
