/*
 * A single-choice dropdown widget whose button shows the current value and whose list, drawn as an
 * overlay, lets the user pick another. render sets the row height, computes the button rectangle
 * and draws it, and renderOverlay draws the list only while the inherited expanded flag is set.
 * The click and scroll handlers test the pointer against the button coordinates cached by the last
 * render, so render must run before input is handled. Shared state is expanded plus scrollOffset,
 * the index of the first visible entry. The selection lives outside the widget: it is read through
 * the getter and written only through the setter.
 */
package brinerix.schlib.gui.components.widget.dropdown;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

import brinerix.schlib.gui.theme.Theme;
import brinerix.schlib.utils.RenderUtils2D;

/**
 * Single-select dropdown for selecting one value from a list.
 *
 * @param <T> The value type
 */
public class SingleSelectDropdown<T> extends Dropdown<T> {
    
    /**
     * The getter is read on every button and list draw; the setter is called only when an enabled
     * entry is clicked.
     */
    private final Supplier<T> getter;
    private final Consumer<T> setter;

    /**
     * Button rectangle cached by calculateButtonPosition on each render; the click and scroll
     * handlers reuse it, so these stay zero until the first render.
     */
    private int buttonX, buttonY;
    private int buttonX2, buttonY2;

    private static final int INDICATOR_SIZE = 7;
    private static final int BUTTON_WIDTH = 90;
    private static final int BUTTON_HEIGHT = 16;

    protected SingleSelectDropdown(Builder<T> builder) {
        super(builder);
        this.getter = builder.getter;
        this.setter = builder.setter;
    }

    @Override
    public void render(GuiGraphicsExtractor context, double mouseX, double mouseY) {
        // Fixed 21-px row height, set before the base render; the list is then placed at y + 21,
        // directly below this row.
        height = 21;

        super.render(context, mouseX, mouseY);

        calculateButtonPosition();
        renderButton(context, mouseX, mouseY);
    }
    @Override
    public void renderOverlay(GuiGraphicsExtractor context, double mouseX, double mouseY) {
    	if (expanded) {
    		renderDropdownList(context, mouseX, mouseY);
    	}
    }

    private void calculateButtonPosition() {
        // Right-aligns the button, e.g. x=10, width=200, clickablePadding=5 gives buttonX=115 and
        // buttonX2=205.
        buttonX = x + width - BUTTON_WIDTH - clickablePadding;
        buttonY = y + 2;
        buttonX2 = buttonX + BUTTON_WIDTH;
        buttonY2 = buttonY + BUTTON_HEIGHT;
    }

    private void renderButton(GuiGraphicsExtractor context, double mouseX, double mouseY) {
        Theme theme = parentScreen.getTheme();
        // Half-open bounds, matching isButtonHovered, so the right and bottom edge pixels count as
        // outside.
        boolean hovered = mouseX >= buttonX && mouseX < buttonX2 && mouseY >= buttonY && mouseY < buttonY2;

        int bgColor = hovered ? theme.activeColor : theme.gridColor;
        context.fill(buttonX, buttonY, buttonX2, buttonY2, bgColor);
        
        int borderColor = hovered ? theme.selectedTextColor : theme.separatorColor;
        RenderUtils2D.drawOutline(context, buttonX, buttonY, buttonX2, buttonY2, borderColor);

        String text = getSelectedDisplayText();
		// Leaves 16 px of the 90 for the 4-px left inset and the arrow on the right.
		int maxTextWidth = BUTTON_WIDTH - 16;
        text = truncateText(text, maxTextWidth);
        // Centres the text vertically; with a 9-px line height this is (16-9)/2 = 3, plus 1, so
        // text starts at buttonY + 4.
        int textY = buttonY + (BUTTON_HEIGHT - Minecraft.getInstance().font.lineHeight) / 2 + 1;
        context.text(Minecraft.getInstance().font, text, buttonX + 4, textY, theme.textColor, false);

        renderArrow(context, theme);
    }

    private void renderArrow(GuiGraphicsExtractor context, Theme theme) {
        int arrowX = buttonX2 - 8 - 3;
        int arrowCenterY = buttonY + BUTTON_HEIGHT / 2;
        int color = theme.systemGray;

        // Expanded draws rows 5, 3 and 1 px wide, a triangle pointing down; collapsed draws
        // columns 7, 5 and 3 px tall, narrowing leftward, a triangle pointing left.
        if (expanded) {
            context.horizontalLine(arrowX + 1, arrowX + 5, arrowCenterY - 1, color);
            context.horizontalLine(arrowX + 2, arrowX + 4, arrowCenterY, color);
            context.horizontalLine(arrowX + 3, arrowX + 3, arrowCenterY + 1, color);
        } else {
            int cx = arrowX + 3;
            context.verticalLine(cx, arrowCenterY - 3, arrowCenterY + 3, color);
            context.verticalLine(cx - 1, arrowCenterY - 2, arrowCenterY + 2, color);
            context.verticalLine(cx - 2, arrowCenterY - 1, arrowCenterY + 1, color);
        }
    }

    private void renderDropdownList(GuiGraphicsExtractor context, double mouseX, double mouseY) {
        Theme theme = parentScreen.getTheme();
        int listX = buttonX;
        int listX2 = buttonX2;
        // The list shares the button's horizontal span and starts just under the 21-px row.
        int listY = y + 21;

        // At most five 19-px rows are shown, e.g. 8 entries give 5 rows and a 95-px list.
        int visibleCount = Math.min(entries.size(), 5);
        int listHeight = visibleCount * 19;

        context.fill(listX, listY, listX2, listY + listHeight, theme.gridColor);
        RenderUtils2D.drawOutline(context, listX, listY, listX2, listY + listHeight, theme.borderColor);

        T currentValue = getter.get();

        for (int i = 0; i < visibleCount; i++) {
            // scrollOffset shifts the visible window; the break stops drawing once the window runs
            // past the last entry.
            int entryIndex = i + scrollOffset;
            if (entryIndex >= entries.size()) break;

            DropdownEntry<T> entry = entries.get(entryIndex);
            int entryY = listY + i * 19;
            int entryY2 = entryY + 19;

            boolean entryHovered = mouseX >= listX && mouseX < listX2 && mouseY >= entryY && mouseY < entryY2;
            boolean selected = entry.getValue().equals(currentValue);

            if (entryHovered && entry.getEnabled()) {
                context.fill(listX + 1, entryY, listX2 - 1, entryY2, theme.activeColor);
            }

            // No separator under the last visible row, since the outline already closes the list
            // there.
            if (i < visibleCount - 1) {
                context.fill(listX + 4, entryY2 - 1, listX2 - 4, entryY2, theme.separatorColor);
            }

            int indicatorX = listX + 6;
            // (19 - 7) / 2 = 6, so the square sits 6 px below the row top.
            int indicatorY = entryY + (19 - INDICATOR_SIZE) / 2;
            drawIndicator(context, indicatorX, indicatorY, selected, theme);

            int textColor = entry.getEnabled() ? theme.textColor : theme.systemGray;
            String entryText = entry.getDisplayText().getString();
            entryText = truncateText(entryText, 67);
			int textY = entryY + (19 - Minecraft.getInstance().font.lineHeight) / 2;
            context.text(Minecraft.getInstance().font, entryText, indicatorX + INDICATOR_SIZE + 6, textY, textColor, false);
        }

        // The scrollbar appears only when entries exceed the five visible rows.
        if (entries.size() > 5) {
            int scrollbarWidth = 3;
            int trackX = listX2 - scrollbarWidth - 1;
            int trackHeight = listHeight;
            int maxScroll = entries.size() - 5;
            // E.g. 10 entries: thumb 95*5/10 = 47 px, maxScroll 5; at scrollOffset 2 the thumb
            // starts (95-47)*0.4 = 19 px down.
            int thumbHeight = Math.max(8, trackHeight * 5 / entries.size());
            int thumbY = listY + (int)((trackHeight - thumbHeight) * ((float)scrollOffset / maxScroll));

            context.fill(trackX, listY, trackX + scrollbarWidth, listY + trackHeight, theme.borderColor);
            context.fill(trackX, thumbY, trackX + scrollbarWidth, thumbY + thumbHeight, theme.systemGray);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click) {
        // Only button 0 (the left button) is handled; other buttons are not consumed.
        if (click.button() != 0) return false;

        // While open, an entry hit wins, a button hit just closes the list, and a click elsewhere
        // closes it but returns false so the event reaches other widgets.
        if (expanded) {
            if (handleEntryClick(click)) return true;
            if (isButtonHovered(click.x(), click.y())) {
                expanded = false;
                scrollOffset = 0;
                return true;
            }
            expanded = false;
            scrollOffset = 0;
            return false;
        }

        if (isButtonHovered(click.x(), click.y())) {
            expanded = true;
            scrollOffset = 0;
            return true;
        }

        return false;
    }

    /**
     * Hit testing repeats the row geometry of renderDropdownList, so the two must change together.
     */
    private boolean handleEntryClick(MouseButtonEvent click) {
        int listX = buttonX;
        int listX2 = buttonX2;
        int listY = y + 21;

        int visibleCount = Math.min(entries.size(), 5);

        for (int i = 0; i < visibleCount; i++) {
            int entryIndex = i + scrollOffset;
            if (entryIndex >= entries.size()) break;

            int entryY = listY + i * 19;
            int entryY2 = entryY + 19;

            if (click.x() >= listX && click.x() < listX2 && click.y() >= entryY && click.y() < entryY2) {
                DropdownEntry<T> entry = entries.get(entryIndex);
                // A disabled entry still consumes the click but leaves the list open and the value
                // unchanged.
                if (entry.getEnabled()) {
                    setter.accept(entry.getValue());
                    expanded = false;
                    scrollOffset = 0;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Dragging and releasing are never consumed by this widget.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        return false;
    }

    private boolean isButtonHovered(double mx, double my) {
        return mx >= buttonX && mx < buttonX2 && my >= buttonY && my < buttonY2;
    }

    /**
     * Finds the entry whose value equals the current one; otherwise falls back to the value's
     * toString, or "---" when it is null.
     */
    private String getSelectedDisplayText() {
        T current = getter.get();
        for (DropdownEntry<T> entry : entries) {
            if (entry.getValue().equals(current)) {
                return entry.getDisplayText().getString();
            }
        }
        return current != null ? current.toString() : "---";
    }

	@SuppressWarnings("UnusedAssignment")
	private String truncateText(String text, int maxWidth) {
        int textWidth = Minecraft.getInstance().font.width(text);
        if (textWidth <= maxWidth) return text;

        while (text.length() > 1) {
            text = text.substring(0, text.length() - 1);
            if (Minecraft.getInstance().font.width(text + "..") <= maxWidth) {
                return text + "..";
            }
        }
        return "..";
    }

    private void drawIndicator(GuiGraphicsExtractor context, int x, int y, boolean selected, Theme theme) {
        int color = selected ? theme.systemBlue : theme.separatorColor;
        context.fill(x, y, x + INDICATOR_SIZE, y + INDICATOR_SIZE, color);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        if (!expanded) return false;

        int listY = y + 21;
        int visibleCount = Math.min(entries.size(), 5);
        int listHeight = visibleCount * 19;

        // Scrolling is consumed only while the pointer is over the open list.
        if (mouseX >= buttonX && mouseX < buttonX2 && mouseY >= listY && mouseY < listY + listHeight) {
            // max(0, ...) keeps the limit at zero when five or fewer entries exist.
            int maxScroll = Math.max(0, entries.size() - 5);
            // The amount is truncated to an int and subtracted, so positive amounts move toward
            // the top; e.g. with 10 entries, offset 4 and amount -3 give 7, clamped to 5.
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int)amount));
            return true;
        }

        return false;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public static class Builder<T> extends Dropdown.Builder<Builder<T>, T> {
        private Supplier<T> getter;
        private Consumer<T> setter;
        
        /**
         * Binds to a single value.
         */
        public Builder<T> value(Supplier<T> getter, Consumer<T> setter) {
            // Both must be set before the widget renders, since render calls getter.get().
            this.getter = getter;
            this.setter = setter;
            return self();
        }

        @Override
        protected Builder<T> self() {
            return this;
        }

        @Override
        public SingleSelectDropdown<T> build() {
            return new SingleSelectDropdown<>(this);
        }
    }
}
