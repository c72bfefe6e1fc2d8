/*
 * Category entry nested under a main category in the config screen. The constructor takes its
 * widgets from the builder and points each one at this entry and at the screen the base
 * constructor set up. A click inside its bounds makes it the selected category.
 */
package brinerix.schlib.gui.components.category;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

import brinerix.schlib.gui.components.widget.Widget;

public class SubCategory extends Category {
    protected List<Widget> widgets;
    protected MainCategory parentCategory;

    protected SubCategory(Builder builder) {
        super(builder);

        widgets = builder.widgets;

        for (Widget widget : widgets) {
            widget.parentScreen = this.parentScreen;
            widget.parentCategory = this;
        }
    }

    /**
     * The parent category must already be set, because this class's constructor does not assign
     * it. The entry is indented 9 pixels and narrowed by the same 9, so its right edge lines up
     * with the parent's: a parent at x=20 with width 200 gives x=29 and width 191.
     */
    protected void updatePositionFromParent() {
        this.x = parentCategory.x + 9;
        this.width = parentCategory.width - 9;
    }

    @Override
    public void render(GuiGraphicsExtractor context, double mouseX, double mouseY) {
        super.render(context, mouseX, mouseY);
    }

    public void setY(int y) {
        this.y = y;
    }

    public MainCategory getParentCategory() {
        return parentCategory;
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent click) {
        // Clicks outside the bounds are ignored. Inside, the search is cleared before the
        // selection changes, and false is returned in both cases.
        if (!isHovered(click.x(), click.y())) {
            return false;
        }
        this.parentScreen.searchBar.clearSearch();
        this.parentScreen.setSelectedCategory(this);
        return false;
    }

    public static class Builder extends Category.Builder<Builder> {
        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public SubCategory build() {
            return new SubCategory(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
