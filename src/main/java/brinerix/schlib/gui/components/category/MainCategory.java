/*
 * A top-level sidebar row that owns its subcategories. The constructor links each subcategory back
 * to it, layout stacks the visible ones under its own row, render draws them after itself, and
 * mouseClicked tries its own row before theirs. Hidden subcategories take no space and no clicks,
 * because each of these paths goes through getVisibleSubCategories, which checks visibility again
 * on every call.
 */
package brinerix.schlib.gui.components.category;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

public class MainCategory extends Category {
    protected List<SubCategory> subCategories;

    protected MainCategory(final Builder builder) {
        super(builder);
        this.subCategories = builder.subCategories;

        for (final SubCategory subCategory : this.subCategories) {
            // This back link lets the screen fall back to the parent when a selected subcategory
            // becomes hidden.
            subCategory.parentCategory = this;
        }
    }

    /**
     * Places this category's row at (x, y) and its visible subcategories beneath it.
     *
     * @return the y below the last row
     */
    public int layout(final int x, final int y, final int width) {
        this.x = x;
        this.y = y;
        this.width = width;

        // With y = 28 and two visible subcategories, the own row spans 28 to 44, the subcategories
        // start at 44 and 60, and 76 is returned.
        int nextY = y + HEIGHT;
        for (final SubCategory subCategory : this.getVisibleSubCategories()) {
            // The screen link is passed down here because a subcategory's render and clicks read
            // the screen, and the screen only sets it on main categories.
            subCategory.parentScreen = this.parentScreen;
            subCategory.updatePositionFromParent();
            // Set after updatePositionFromParent so the stacked y is the one that holds.
            subCategory.setY(nextY);
            nextY += HEIGHT;
        }
        return nextY;
    }

    @Override
    public void render(final GuiGraphicsExtractor context, final double mouseX, final double mouseY) {
        super.render(context, mouseX, mouseY);
        for (final SubCategory subCategory : this.getVisibleSubCategories()) {
            subCategory.render(context, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent click) {
        if (this.isHovered(click.x(), click.y())) {
            // The search is cleared so the chosen category's widgets replace any results;
            // setSelectedCategory also resets the scroll.
            this.parentScreen.searchBar.clearSearch();
            this.parentScreen.setSelectedCategory(this);
            return true;
        }
        for (final SubCategory subCategory : this.getVisibleSubCategories()) {
            if (subCategory.mouseClicked(click)) {
                return true;
            }
        }
        return false;
    }

    public List<SubCategory> getVisibleSubCategories() {
        // The result of toList cannot be modified.
        return this.subCategories.stream().filter(Category::isVisible).toList();
    }

    public static class Builder extends Category.Builder<Builder> {
        protected final List<SubCategory> subCategories = new ArrayList<>();

        public Builder addSubCategory(final SubCategory subCategory) {
            this.subCategories.add(subCategory);
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public MainCategory build() {
            return new MainCategory(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
