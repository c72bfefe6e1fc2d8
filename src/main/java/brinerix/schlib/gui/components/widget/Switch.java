/*
 * Draws an on/off toggle at the right edge of its row, backed by a boolean getter and setter.
 * render reads the getter on each frame, so the drawing follows the stored value, and it records
 * the toggle's corner for mouseClicked to hit test. A left click inside the toggle writes the
 * negated current value through the setter. Drags and releases are never claimed.
 */
package brinerix.schlib.gui.components.widget;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

import brinerix.schlib.gui.theme.Theme;
import brinerix.schlib.utils.RenderUtils2D;

public class Switch extends Widget {
    private static final int TOGGLE_WIDTH = 20;
    private static final int TOGGLE_HEIGHT = 10;

    private final Supplier<Boolean> getter;
    private final Consumer<Boolean> setter;

    private int toggleX, toggleY;

    protected Switch(final Builder builder) {
        super(builder);
        this.getter = builder.getter;
        this.setter = builder.setter;
    }

    @Override
    public void render(final GuiGraphicsExtractor context, final double mouseX, final double mouseY) {
        super.render(context, mouseX, mouseY);

        final Theme theme = this.parentScreen.getTheme();
        this.toggleX = this.x + this.width - this.clickablePadding - TOGGLE_WIDTH;
        // Centres the toggle vertically: a 20-pixel row gives toggleY = y + 5.
        this.toggleY = this.y + (this.height - TOGGLE_HEIGHT) / 2;

        final boolean on = this.getter.get();
        context.fill(this.toggleX, this.toggleY, this.toggleX + TOGGLE_WIDTH, this.toggleY + TOGGLE_HEIGHT, on ? theme.accent : theme.widget);
        RenderUtils2D.drawOutline(context, this.toggleX, this.toggleY, this.toggleX + TOGGLE_WIDTH, this.toggleY + TOGGLE_HEIGHT, theme.border);

        // The knob is a square as wide as the toggle is tall, at the left when off and at the
        // right when on. With toggleX 400, its inner 6-pixel fill covers 402..408 when off and
        // 412..418 when on.
        final int knobX = on ? this.toggleX + TOGGLE_WIDTH - TOGGLE_HEIGHT : this.toggleX;
        context.fill(knobX + 2, this.toggleY + 2, knobX + TOGGLE_HEIGHT - 2, this.toggleY + TOGGLE_HEIGHT - 2, on ? theme.text : theme.muted);
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent click) {
        if (click.button() != 0) {
            return false;
        }
        // The edges are inclusive and match the drawn 20 by 10 box.
        if (click.x() >= this.toggleX && click.x() <= this.toggleX + TOGGLE_WIDTH &&
                click.y() >= this.toggleY && click.y() <= this.toggleY + TOGGLE_HEIGHT) {
            // Reads the value again instead of using the drawn state, so the click flips whatever
            // value is current at that moment.
            this.setter.accept(!this.getter.get());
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
        protected Supplier<Boolean> getter;
        protected Consumer<Boolean> setter;

        public Builder value(final Supplier<Boolean> getter, final Consumer<Boolean> setter) {
            this.getter = getter;
            this.setter = setter;
            return this.self();
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Switch build() {
            return new Switch(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
