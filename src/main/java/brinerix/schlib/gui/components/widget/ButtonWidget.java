/*
 * Draws a fixed "Run" button at the right edge of the widget's row and runs the builder's action
 * when the button is left-clicked. render places the button relative to the row on each frame and
 * stores its corner in buttonX and buttonY. isButtonHovered and mouseClicked then read those
 * fields, so hit testing follows the most recent render. The button never claims drags or
 * releases, which leaves them to other widgets.
 */
package brinerix.schlib.gui.components.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

import brinerix.schlib.gui.theme.Theme;
import brinerix.schlib.utils.RenderUtils2D;

public class ButtonWidget extends Widget {
    private static final String BUTTON_TEXT = "Run";
    private static final int BUTTON_WIDTH = 40;
    private static final int BUTTON_HEIGHT = 16;

    private final Runnable action;

    private int buttonX, buttonY;

    protected ButtonWidget(final Builder builder) {
        super(builder);
        this.action = builder.action;
    }

    @Override
    public void render(final GuiGraphicsExtractor context, final double mouseX, final double mouseY) {
        super.render(context, mouseX, mouseY);

        final Theme theme = this.parentScreen.getTheme();
        // Right-aligned inside the clickable padding: for example x 100, width 350 and a padding
        // of 10 give buttonX = 100 + 350 - 10 - 40 = 400.
        this.buttonX = this.x + this.width - this.clickablePadding - BUTTON_WIDTH;
        this.buttonY = this.y + 2;

        final boolean hovered = this.isButtonHovered(mouseX, mouseY);
        context.fill(this.buttonX, this.buttonY, this.buttonX + BUTTON_WIDTH, this.buttonY + BUTTON_HEIGHT, hovered ? theme.active : theme.widget);
        RenderUtils2D.drawOutline(context, this.buttonX, this.buttonY, this.buttonX + BUTTON_WIDTH, this.buttonY + BUTTON_HEIGHT, hovered ? theme.accent : theme.border);

        // Centres the label horizontally, and integer division drops any odd pixel. textY adds 1
        // to move the text down inside the 16-pixel box.
        final int textX = this.buttonX + (BUTTON_WIDTH - this.parentScreen.getFont().width(BUTTON_TEXT)) / 2;
        final int textY = this.buttonY + (BUTTON_HEIGHT - this.parentScreen.getFont().lineHeight) / 2 + 1;
        context.text(this.parentScreen.getFont(), BUTTON_TEXT, textX, textY, theme.text, false);
    }

    private boolean isButtonHovered(final double mouseX, final double mouseY) {
        // All four edges are inclusive, so the hit area is 41 by 17 pixels.
        return mouseX >= this.buttonX && mouseX <= this.buttonX + BUTTON_WIDTH && mouseY >= this.buttonY && mouseY <= this.buttonY + BUTTON_HEIGHT;
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent click) {
        // Only button 0 counts. Returning true tells the caller that the click was consumed.
        if (click.button() == 0 && this.isButtonHovered(click.x(), click.y())) {
            this.action.run();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(final MouseButtonEvent click, final double offsetX, final double offsetY) {
        return false;
    }

    @Override
    public boolean mouseReleased(final MouseButtonEvent click) {
        return false;
    }

    public static class Builder extends Widget.Builder<Builder> {
        /**
         * Must be set before build, because mouseClicked calls run on it directly.
         */
        protected Runnable action;

        public Builder action(final Runnable action) {
            this.action = action;
            return this.self();
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public ButtonWidget build() {
            return new ButtonWidget(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
