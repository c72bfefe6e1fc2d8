/*
 * Draws a horizontal slider at the right of its row that reads its value through a getter and
 * writes it through a setter. It maps the mouse position onto the min..max range, with optional
 * step rounding. render places the 100-pixel track and records trackX and trackY, which the mouse
 * methods use, so clicks land correctly only after a render. A left click on the track starts a
 * drag and sets the value at once; dragging keeps setting it, and any release ends the drag. The
 * current value is drawn as text to the left of the track.
 */
package brinerix.schlib.gui.components.widget;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

import brinerix.schlib.gui.theme.Theme;
import brinerix.schlib.utils.ColorUtils;

public class Slider extends Widget {
    private static final int TRACK_WIDTH = 100;
    private static final int TRACK_HEIGHT = 4;
    private static final int HANDLE_WIDTH = 4;
    private static final int HIT_PADDING = 4;

    private final Supplier<Float> getter;
    private final Consumer<Float> setter;
    private final float min;
    private final float max;
    private final float step;

    private boolean dragging = false;
    private int trackX, trackY;

    protected Slider(final Builder builder) {
        super(builder);
        this.getter = builder.getter;
        this.setter = builder.setter;
        this.min = builder.min;
        this.max = builder.max;
        this.step = builder.step;
    }

    @Override
    public void render(final GuiGraphicsExtractor context, final double mouseX, final double mouseY) {
        super.render(context, mouseX, mouseY);

        final Theme theme = this.parentScreen.getTheme();
        this.trackX = this.x + this.width - this.clickablePadding - TRACK_WIDTH;
        // Centres the 4-pixel track vertically in the row: a height of 20 gives trackY = y + 8.
        this.trackY = this.y + (this.height - TRACK_HEIGHT) / 2;

        final float value = this.getter.get();
        // An empty or inverted range draws the handle at the left instead of dividing by a zero or
        // negative span. Values outside the range are clamped to the ends.
        final float fraction = this.max > this.min ? ColorUtils.clamp((value - this.min) / (this.max - this.min), 0f, 1f) : 0f;
        // The handle travels 96 pixels so that it stays inside the track: a fraction of 0.5 puts
        // it at trackX + 48.
        final int handleX = this.trackX + (int) (fraction * (TRACK_WIDTH - HANDLE_WIDTH));

        context.fill(this.trackX, this.trackY, this.trackX + TRACK_WIDTH, this.trackY + TRACK_HEIGHT, theme.widget);
        context.fill(this.trackX, this.trackY, handleX, this.trackY + TRACK_HEIGHT, theme.accent);
        final int handleColor = this.dragging ? theme.accent : theme.text;
        // The handle reaches three pixels above and below the track, which makes it 10 pixels
        // tall.
        context.fill(handleX, this.trackY - 3, handleX + HANDLE_WIDTH, this.trackY + TRACK_HEIGHT + 3, handleColor);

        // Whole values print without decimals, so 35.0 prints as "35". Other values use two
        // decimals in the root locale, so 2.5 prints as "2.50", always with a dot.
        final String text = value % 1 == 0 ? String.valueOf((long) value) : String.format(Locale.ROOT, "%.2f", value);
        final int textX = this.trackX - this.PADDING - this.parentScreen.getFont().width(text);
        context.text(this.parentScreen.getFont(), text, textX, this.y + this.PADDING + 1, theme.muted, false);
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent click) {
        if (click.button() != 0) {
            return false;
        }
        // The hit area reaches four pixels past each end of the track and spans the full row
        // height. Clicks just outside the track still grab it and clamp to min or max.
        if (click.x() >= this.trackX - HIT_PADDING && click.x() <= this.trackX + TRACK_WIDTH + HIT_PADDING &&
                click.y() >= this.y && click.y() <= this.y + this.height) {
            this.dragging = true;
            this.setFromMouse(click.x());
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(final MouseButtonEvent click, final double offsetX, final double offsetY) {
        if (this.dragging) {
            this.setFromMouse(click.x());
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(final MouseButtonEvent click) {
        final boolean wasDragging = this.dragging;
        // Any release clears dragging, but only a slider that was dragging reports the release as
        // handled.
        this.dragging = false;
        return wasDragging;
    }

    private void setFromMouse(final double mouseX) {
        // Worked example with trackX 300, min 0, max 100 and step 5: a mouse at 337 gives a
        // fraction of 0.37 and a value of 37. Then 37 / 5 = 7.4 rounds to 7, so 35 is stored.
        final float fraction = ColorUtils.clamp((float) (mouseX - this.trackX) / TRACK_WIDTH, 0f, 1f);
        float value = this.min + fraction * (this.max - this.min);
        // A step of 0 or below means no rounding. Steps are counted from min, and the final clamp
        // keeps a rounded value from passing max.
        if (this.step > 0) {
            value = this.min + Math.round((value - this.min) / this.step) * this.step;
        }
        this.setter.accept(ColorUtils.clamp(value, this.min, this.max));
    }

    public static class Builder extends Widget.Builder<Builder> {
        protected Supplier<Float> getter;
        protected Consumer<Float> setter;
        protected float min = 0f;
        protected float max = 100f;
        /**
         * The defaults give a 0..100 range with no rounding. value(...) must be called before
         * build, because render calls the getter directly.
         */
        protected float step = 0f;

        public Builder value(final Supplier<Float> getter, final Consumer<Float> setter) {
            this.getter = getter;
            this.setter = setter;
            return this.self();
        }

        public Builder rangeFloat(final float min, final float max) {
            this.min = min;
            this.max = max;
            return this.self();
        }

        public Builder step(final float step) {
            this.step = step;
            return this.self();
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public Slider build() {
            return new Slider(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
