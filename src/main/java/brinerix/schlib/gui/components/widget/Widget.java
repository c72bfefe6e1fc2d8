package brinerix.schlib.gui.components.widget;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import brinerix.schlib.gui.SchlibScreen;
import brinerix.schlib.gui.components.category.Category;
import brinerix.schlib.gui.theme.Theme;

public abstract class Widget {
    protected String label;
    protected String description;
    protected int x, y;
    protected int width;
    protected int height = 21;
    /**
     * Computed once at construction from the 21-pixel height; with a 9-pixel font line this is (21
     * - 9) / 2 = 6, and a later change to height does not update it.
     */
    protected int PADDING = (this.height - Minecraft.getInstance().font.lineHeight) / 2;
    public SchlibScreen parentScreen;
    public Category parentCategory;

    private static final int RESET_ICON_SIZE = 7;
    /**
     * Width of the right-edge strip kept for the reset icon; with PADDING 6 this is 6 + 7 + 6 =
     * 19, and subclasses place their controls left of it.
     */
    protected int clickablePadding = PADDING + RESET_ICON_SIZE + PADDING;
    private Runnable resetAction;
    private Supplier<Boolean> modifiedChecker;

    /**
     * Never null: setSearchTags turns null into an empty array.
     */
    private String[] searchTags = new String[0];
    private Supplier<Boolean> visibilityChecker;
    private Supplier<Boolean> validator;
    private String validationMessage = "";

    protected Widget(final Builder<?> builder) {
        this.label = builder.label;
        this.description = builder.description;
    }

    public void render(final GuiGraphicsExtractor context, final double mouseX, final double mouseY) {
        final Theme screenTheme = this.parentScreen.getTheme();

        final boolean hovered = this.isHovered(mouseX, mouseY);
        final int mainColor = hovered ? screenTheme.activeColor : screenTheme.gridColor;
        // Drawn first so the hover bar, separator, label and markers paint over it.
        context.fill(this.x, this.y, this.x + this.width, this.y + this.height, mainColor);

        if (hovered) {
            context.fill(this.x, this.y, this.x + 3, this.y + this.height, screenTheme.selectedTextColor);
        }

        // One-pixel separator on the last row of the widget.
        context.fill(this.x, this.y + this.height - 1, this.x + this.width, this.y + this.height, screenTheme.separatorColor);

        final int textX = this.x + this.PADDING;
        final int textY = this.y + this.PADDING + 1;
        context.text(this.parentScreen.getFont(), this.label, textX, textY, screenTheme.textColor, false);
        if (this.hasVisibleReset()) {
            this.renderResetButton(context, mouseX, mouseY);
        }
        // The error stripe is drawn last and is 2 pixels wide, so it covers part of the 3-pixel
        // hover bar.
        if (!this.isValid()) {
            context.fill(this.x, this.y, this.x + 2, this.y + this.height, screenTheme.error);
        }
    }

    public void renderOverlay(final GuiGraphicsExtractor context, final double mouseX, final double mouseY) {}

    public boolean mouseScrolled(final double mouseX, final double mouseY, final double amount) {
        return false;
    }

    public boolean keyPressed(final KeyEvent input) {
        return false;
    }

    public abstract boolean mouseDragged(final MouseButtonEvent click, final double offsetX, final double offsetY);

    public abstract boolean mouseReleased(final MouseButtonEvent click);

    public abstract boolean mouseClicked(final MouseButtonEvent click);

    public boolean isHovered(final double mouseX, final double mouseY) {
        return mouseX >= this.x && mouseX <= this.x + this.width && mouseY >= this.y && mouseY <= this.y + this.height;
    }

    public String getLabel() {
        return this.label;
    }

    public String getDescription() {
        return this.description;
    }

    public String[] getSearchTags() {
        return this.searchTags;
    }

    public void setSearchTags(final String[] tags) {
        this.searchTags = tags != null ? tags : new String[0];
    }

    public void setVisibilityChecker(final Supplier<Boolean> checker) {
        this.visibilityChecker = checker;
    }

    public boolean isVisible() {
        // With no checker set, the widget counts as visible.
        return this.visibilityChecker == null || this.visibilityChecker.get();
    }

    public void setValidator(final Supplier<Boolean> validator, final String message) {
        this.validator = validator;
        this.validationMessage = message;
    }

    public boolean isValid() {
        // With no validator set, the widget counts as valid; the supplier runs on every call,
        // including each render.
        return this.validator == null || this.validator.get();
    }

    public String getValidationMessage() {
        return this.validationMessage;
    }

    public int getHeight() {
        return this.height;
    }

    public void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    public void setWidth(final int width) {
        this.width = width;
    }

    public void setParentScreen(final SchlibScreen screen) {
        this.parentScreen = screen;
    }

    public void setParentCategory(final Category category) {
        this.parentCategory = category;
    }

    public void setResetAction(final Runnable resetAction) {
        this.resetAction = resetAction;
    }

    public void setModifiedChecker(final Supplier<Boolean> modifiedChecker) {
        this.modifiedChecker = modifiedChecker;
    }

    public boolean hasVisibleReset() {
        // The reset only shows when both an action and a checker are set and the checker reports a
        // change.
        return this.resetAction != null && this.modifiedChecker != null && this.modifiedChecker.get();
    }

    private void renderResetButton(final GuiGraphicsExtractor context, final double mouseX, final double mouseY) {
        final Theme theme = this.parentScreen.getTheme();
        // The 7-pixel icon sits PADDING pixels in from the right edge and is vertically centered;
        // in a 21-pixel row it starts 7 pixels down.
        final int rx = this.x + this.width - this.PADDING - RESET_ICON_SIZE;
        final int ry = this.y + (this.height - RESET_ICON_SIZE) / 2;
        final boolean hovered = this.isResetHovered(mouseX, mouseY);
        final int color = hovered ? theme.accent : theme.muted;

        // Reset icon, drawn row by row
        context.fill(rx,     ry + 1, rx + 6, ry + 2, color); // row 1: top bar (cols 0-5)
        context.fill(rx + 6, ry + 2, rx + 7, ry + 5, color); // rows 2-4: right side (col 6)
        context.fill(rx + 1, ry + 4, rx + 2, ry + 5, color); // row 4: left tick (col 1)
        context.fill(rx,     ry + 5, rx + 6, ry + 6, color); // row 5: bottom bar (cols 0-5)
        context.fill(rx + 1, ry + 6, rx + 2, ry + 7, color); // row 6: lower tick (col 1)
    }

    private boolean isResetHovered(final double mouseX, final double mouseY) {
        // The hit area covers the whole clickablePadding strip over the full row height, larger
        // than the drawn icon.
        final int hitX = this.x + this.width - this.clickablePadding;
        return mouseX >= hitX && mouseX <= this.x + this.width && mouseY >= this.y && mouseY <= this.y + this.height;
    }

    public boolean handleResetClick(final MouseButtonEvent click) {
        if (!this.hasVisibleReset()) {
            return false;
        }
        // The reset action runs before onReset, so subclasses can reread the restored value in
        // that hook.
        if (this.isResetHovered(click.x(), click.y())) {
            this.resetAction.run();
            this.onReset();
            return true;
        }
        return false;
    }

    /**
     * Hook run after a reset; by default it does nothing.
     */
    protected void onReset() {}

    /**
     * Self-typed builder so label and description return the subclass builder type and chain into
     * its own setters.
     */
    public abstract static class Builder<T extends Builder<T>> {
        protected String label;
        protected String description;

        public T label(final String label) {
            this.label = label;
            return this.self();
        }

        public T description(final String description) {
            this.description = description;
            return this.self();
        }

        protected abstract T self();
        public abstract Widget build();
    }
}
