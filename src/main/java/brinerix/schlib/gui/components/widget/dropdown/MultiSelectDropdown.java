/*
 * A dropdown widget that lets the user tick any number of string options. Collapsed, it shows a
 * "selected/total" count button. Expanded, an overlay list shows five rows at a time with a
 * scrollbar and, optionally, a text field for adding custom entries. The selection is never stored
 * here: every read goes through the getter, and every change copies that list, edits the copy and
 * passes it to the setter. Entries whose value is not in the original options are custom; they get
 * a two-click delete and are mirrored into the optional custom-entry callbacks. render must run
 * before clicks or scrolls are handled, because it fills in the button bounds that every hit test
 * reads.
 */
package brinerix.schlib.gui.components.widget.dropdown;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

import brinerix.schlib.gui.components.widget.Focusable;
import brinerix.schlib.gui.theme.Theme;
import brinerix.schlib.utils.RenderUtils2D;

public class MultiSelectDropdown extends Dropdown<String> implements Focusable {

    /**
     * Side of the square trash and checkmark icons, and of the square their clicks are tested
     * against.
     */
    private static final int ICON_SIZE = 9;
    /**
     * Side of the filled square drawn in each row to show whether that value is selected.
     */
    private static final int INDICATOR_SIZE = 7;

    /**
     * Source and sink of the selected values; the setter always receives a fresh ArrayList built
     * here.
     */
    private final Supplier<List<String>> getter;
    private final Consumer<List<String>> setter;

    /**
     * Turns on three things together: the trash buttons, the extra input row under the list, and
     * the width reserved for the delete button.
     */
    private final boolean allowCustom;
    /**
     * Copied into a HashSet at construction; an entry whose value is in this set can never be
     * deleted, and any other entry counts as custom.
     */
    private final Set<String> originalOptions;
    /**
     * Optional persistence for custom values; it is used only when both the getter and the setter
     * are non-null.
     */
    private final Supplier<List<String>> customEntriesGetter;
    private final Consumer<List<String>> customEntriesSetter;

    /**
     * Index into entries, not into the visible rows, of the entry whose delete is armed; -1 means
     * none. Because it is an absolute index, scrolling keeps the armed entry armed.
     */
    private int pendingDeleteIndex = -1;

    /**
     * Screen bounds of the count button, recomputed on every render and reused by the click and
     * scroll hit tests.
     */
    private int buttonX, buttonY, buttonX2, buttonY2;

    private static final int BUTTON_HEIGHT = 16;
    private static final int CHECKBOX_SIZE = 9;
    private static final int DELETE_BUTTON_SPACING = 10;
    private static final int INPUT_PADDING = 4;

    private String inputText = "";
    private boolean inputFocused = false;
    /**
     * Character position of the caret within inputText, kept between 0 and inputText.length() by
     * the key handlers.
     */
    private int cursorPos = 0;
    /**
     * Time of the last blink flip; renderInputField toggles cursorVisible once more than
     * CURSOR_BLINK_SPEED milliseconds have passed.
     */
    private long lastBlink = 0;
    private boolean cursorVisible = true;
    private static final int CURSOR_BLINK_SPEED = 500;

    protected MultiSelectDropdown(Builder builder) {
        super(builder);
        this.getter = builder.getter;
        this.setter = builder.setter;
        this.allowCustom = builder.allowCustom;
        this.originalOptions = new HashSet<>(builder.originalOptions);
        this.customEntriesGetter = builder.customEntriesGetter;
        this.customEntriesSetter = builder.customEntriesSetter;
    }

    @Override
    public void render(GuiGraphicsExtractor context, double mouseX, double mouseY) {
        // The row height is the 16-pixel button plus 5, assigned before the parent render runs.
        this.height = BUTTON_HEIGHT + 5;

        super.render(context, mouseX, mouseY);

        // Recomputed every frame so the button moves when adding or deleting entries changes the
        // computed width.
        calculateButtonPosition();
        renderButton(context, mouseX, mouseY);
    }

    @Override
    public void renderOverlay(GuiGraphicsExtractor context, double mouseX, double mouseY) {
        if (expanded) {
            renderDropdownList(context, mouseX, mouseY);
        }
    }

    /**
     * Width is the widest entry label plus the indicator, 20 pixels of padding and, with custom
     * entries, 23 pixels for the delete button, kept between 100 and 220. Example: a 90-pixel
     * label with allowCustom gives 90 + 7 + 20 + 23 = 140; no entries, or only short labels, give
     * 100.
     */
    private int calcDropdownWidth() {
        int maxWidth = 100;
        int deleteButtonArea = allowCustom ? (DELETE_BUTTON_SPACING + ICON_SIZE + 4) : 0;

        for (DropdownEntry<String> entry : entries) {
            int entryWidth = Minecraft.getInstance().font.width(entry.getDisplayText().getString());
            int totalWidth = entryWidth + INDICATOR_SIZE + 20 + deleteButtonArea;
            if (totalWidth > maxWidth) {
                maxWidth = totalWidth;
            }
        }

        return Math.min(maxWidth, 220);
    }

    private void calculateButtonPosition() {
        int dropdownWidth = calcDropdownWidth();
        // Right-aligns the button clickablePadding pixels inside the widget's right edge. Example:
        // x = 10, width = 300, dropdown width 140, padding 5 gives buttonX 165 and buttonX2 305.
        buttonX = this.x + this.width - dropdownWidth - clickablePadding;
        buttonY = this.y + 2;

        buttonX2 = buttonX + dropdownWidth;
        buttonY2 = buttonY + BUTTON_HEIGHT;
    }

    private void renderButton(GuiGraphicsExtractor context, double mouseX, double mouseY) {
        Theme theme = parentScreen.getTheme();
        boolean hovered = isButtonHovered(mouseX, mouseY);

        int bgColor = hovered ? theme.activeColor : theme.highlightColor;
        context.fill(buttonX, buttonY, buttonX2, buttonY2, bgColor);

        int borderColor = hovered ? theme.selectedTextColor : theme.separatorColor;
        RenderUtils2D.drawOutline(context, buttonX, buttonY, buttonX2, buttonY2, borderColor);

        List<String> selected = getter.get();
        // The numerator is the size of the getter's list, so selected values that match no entry
        // still count.
        String text = selected.size() + "/" + entries.size();
        // Centres the label vertically; with a 9-pixel line height this is (16 - 9 + 1) / 2 = 4
        // pixels below the top.
        int textY = buttonY + (BUTTON_HEIGHT - Minecraft.getInstance().font.lineHeight + 1) / 2;
        context.text(Minecraft.getInstance().font, text, buttonX + 4, textY, theme.textColor, false);

        renderArrow(context, theme);
    }

    private void renderArrow(GuiGraphicsExtractor context, Theme theme) {
        int arrowX = buttonX2 - 8 - 3;
        int arrowCenterY = buttonY + BUTTON_HEIGHT / 2;
        int color = theme.systemGray;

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
        Minecraft mc = Minecraft.getInstance();

        int dropdownWidth = calcDropdownWidth();
        int listX = buttonX;
        int listX2 = buttonX2;
        int listY = buttonY2;
        // The list starts right under the button and shows at most five 19-pixel rows; the custom
        // input adds one more 19-pixel row. Example: 8 entries with allowCustom give 5 * 19 + 19 =
        // 114 pixels.
        int visibleCount = Math.min(entries.size(), 5);
        int listHeight = visibleCount * 19;
        int inputAreaHeight = allowCustom ? 19 : 0;
        int totalHeight = listHeight + inputAreaHeight;

        boolean buttonHovered = isButtonHovered(mouseX, mouseY);
        int outlineColor = buttonHovered ? theme.selectedTextColor : theme.separatorColor;
        context.fill(listX, listY, listX2, listY + totalHeight, theme.windowBackgroundColor);
        // The outline starts one pixel above the fill and takes the button's hover colour, so
        // button and list are outlined alike.
        RenderUtils2D.drawOutline(context, listX, listY - 1, listX2, listY + totalHeight, outlineColor);

        // Fetched once per frame; each row then tests membership by value.
        List<String> selected = getter.get();

        for (int i = 0; i < visibleCount; i++) {
            // scrollOffset maps visible row i to an entry; the break covers an offset that leaves
            // fewer than visibleCount entries.
            int entryIndex = i + scrollOffset;
            if (entryIndex >= entries.size())
                break;

            DropdownEntry<String> entry = entries.get(entryIndex);
            int entryY = listY + i * 19;
            int entryY2 = entryY + 19;

            boolean entryHovered = mouseX >= listX && mouseX < listX2
                    && mouseY >= entryY && mouseY < entryY2;
            boolean isSelected = selected.contains(entry.getValue());

            // Only enabled rows get a hover highlight; disabled rows also get grey text below.
            if (entryHovered && entry.getEnabled()) {
                context.fill(listX + 1, entryY, listX2 - 1, entryY2, theme.highlightColor);
            }

            // A separator is drawn under every visible row except the last.
            if (i < visibleCount - 1) {
                context.fill(listX + 4, entryY2 - 1, listX2 - 4, entryY2, theme.separatorColor);
            }

            int indicatorX = listX + 6;
            // Centres the indicator in the row: (19 - 7) / 2 = 6 pixels down.
            int indicatorY = entryY + (19 - INDICATOR_SIZE) / 2;
            drawIndicator(context, indicatorX, indicatorY, isSelected, theme);

            int textColor = entry.getEnabled() ? theme.textColor : theme.systemGray;
            String entryText = entry.getDisplayText().getString();
            int textY = entryY + (19 - mc.font.lineHeight) / 2;
            context.text(mc.font, entryText, indicatorX + INDICATOR_SIZE + 6, textY, textColor, false);

            // Only custom entries get a delete control. Once the entry is armed, a red checkmark
            // replaces the grey trash icon, and a second click on it confirms the delete.
            if (allowCustom && !originalOptions.contains(entry.getValue())) {
                int trashX = listX2 - ICON_SIZE - DELETE_BUTTON_SPACING;
                int trashY = entryY + (19 - ICON_SIZE) / 2;

                boolean isPendingDelete = entryIndex == pendingDeleteIndex;
                int buttonColor = isPendingDelete ? theme.systemRed : theme.systemGray;

                if (isPendingDelete) {
                    drawCheckmark(context, trashX, trashY, buttonColor);
                } else {
                    drawTrashIcon(context, trashX, trashY, buttonColor);
                }
            }
        }

        // The scrollbar appears only with more than five entries, so maxScroll is at least 1 and
        // the division is safe. The thumb is 5/size of the track, at least 8 pixels tall. Example:
        // 10 entries and a 95-pixel track give a 47-pixel thumb; at offset 5 of 5 it sits 48
        // pixels down.
        if (entries.size() > 5) {
            int scrollbarWidth = 3;
            int trackX = listX2 - scrollbarWidth - 1;
            int trackHeight = listHeight;
            int maxScroll = entries.size() - 5;
            int thumbHeight = Math.max(8, trackHeight * 5 / entries.size());
            int thumbY = listY + (int) ((trackHeight - thumbHeight) * ((float) scrollOffset / maxScroll));

            context.fill(trackX, listY, trackX + scrollbarWidth, listY + trackHeight, theme.borderColor);
            context.fill(trackX, thumbY, trackX + scrollbarWidth, thumbY + thumbHeight, theme.systemGray);
        }

        if (allowCustom) {
            // A 13-pixel box centred in the 19-pixel row (3 pixels down) and inset 4 pixels on
            // each side.
            int inputH = 13;
            int inputY = listY + listHeight + (19 - inputH) / 2;
            int inputX = listX + 4;
            int inputW = dropdownWidth - 8;
            renderInputField(context, mouseX, mouseY, inputX, inputY, inputW, inputH);
        }
    }

    private void renderInputField(GuiGraphicsExtractor context, double mouseX, double mouseY,
            int ix, int iy, int iw, int ih) {
        Theme theme = parentScreen.getTheme();
        Minecraft mc = Minecraft.getInstance();

        context.fill(ix, iy, ix + iw, iy + ih, theme.highlightColor);
        int borderColor = inputFocused ? theme.keyboardFocusColor : theme.borderColor;
        RenderUtils2D.drawOutline(context, ix, iy, ix + iw, iy + ih, borderColor);

        int textX = ix + INPUT_PADDING - 1;
        int textY = iy + (ih - mc.font.lineHeight) / 2 + 1;

        // Clips the text and caret to the inside of the border, so text wider than the box is cut
        // off at the edge.
        context.enableScissor(ix + 2, iy + 1, ix + iw - 2, iy + ih - 1);

        // The placeholder shows only when the field is empty and unfocused; a focused empty field
        // shows just the caret.
        String display = inputText.isEmpty() && !inputFocused ? "Add custom..." : inputText;
        int textColor = (inputText.isEmpty() && !inputFocused) ? theme.systemGray : theme.textColor;
        context.text(mc.font, display, textX, textY, textColor, false);

        if (inputFocused && cursorVisible) {
            // The caret x is the width of the text before cursorPos; Math.min keeps substring
            // inside the string's length.
            int cursorX = textX + mc.font.width(inputText.substring(0, Math.min(cursorPos, inputText.length())));
            context.fill(cursorX, textY, cursorX + 1, textY + mc.font.lineHeight - 2, theme.textColor);
        }

        context.disableScissor();

        // The blink is advanced only when this method draws, so the caret flips at most once per
        // 500 ms while the list is open.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBlink > CURSOR_BLINK_SPEED) {
            cursorVisible = !cursorVisible;
            lastBlink = currentTime;
        }
    }

    /**
     * Trash hits are checked before row hits because the trash box lies inside a row, and a row
     * hit would otherwise toggle the entry. A miss on the input field clears its focus but falls
     * through. Non-left clicks are ignored. Clicking the button collapses the list and consumes
     * the click; a click elsewhere also collapses it but returns false. Collapsing clears scroll,
     * input focus and the armed delete, but keeps any typed text.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent click) {
        if (expanded) {
            if (click.button() != 0) {
                return false;
            }

            if (allowCustom) {
                if (handleTrashClick(click))
                    return true;
            }

            if (allowCustom) {
                if (handleInputClick(click))
                    return true;
            }

            if (handleEntryClick(click))
                return true;

            if (isButtonHovered(click.x(), click.y())) {
                expanded = false;
                scrollOffset = 0;
                inputFocused = false;
                pendingDeleteIndex = -1;
                return true;
            }

            expanded = false;
            scrollOffset = 0;
            inputFocused = false;
            pendingDeleteIndex = -1;
            return false;
        }

        if (click.button() != 0) {
            return false;
        }

        if (isButtonHovered(click.x(), click.y())) {
            expanded = true;
            scrollOffset = 0;
            pendingDeleteIndex = -1;
            return true;
        }

        return false;
    }

    /**
     * Recomputes the same geometry as renderDropdownList, so the two must change together. A hit
     * focuses the field with the caret at the end; a miss unfocuses it and returns false so the
     * click can still reach the rows.
     */
    private boolean handleInputClick(MouseButtonEvent click) {
        int dropdownWidth = calcDropdownWidth();
        int listY = buttonY2;
        int visibleCount = Math.min(entries.size(), 5);
        int listHeight = visibleCount * 19;

        int inputH = 13;
        int inputY = listY + listHeight + (19 - inputH) / 2;
        int inputX = buttonX + 4;
        int inputW = dropdownWidth - 8;

        if (click.x() >= inputX && click.x() < inputX + inputW &&
                click.y() >= inputY && click.y() < inputY + inputH) {
            inputFocused = true;
            cursorPos = inputText.length();
            resetCursor();
            return true;
        } else {
            inputFocused = false;
            return false;
        }
    }

    /**
     * The hit area is the full row width. A click on a disabled row still returns true, consuming
     * the click without toggling anything.
     */
    private boolean handleEntryClick(MouseButtonEvent click) {
        int listX = buttonX;
        int listX2 = buttonX2;
        int listY = buttonY2;
        int visibleCount = Math.min(entries.size(), 5);

        for (int i = 0; i < visibleCount; i++) {
            int entryIndex = i + scrollOffset;
            if (entryIndex >= entries.size())
                break;

            int entryY = listY + i * 19;
            int entryY2 = entryY + 19;

            if (click.x() >= listX && click.x() < listX2 &&
                    click.y() >= entryY && click.y() < entryY2) {
                DropdownEntry<String> entry = entries.get(entryIndex);
                if (entry.getEnabled()) {
                    toggleEntry(entry.getValue());
                }
                return true;
            }
        }

        return false;
    }

    /**
     * The trash box is the 9-pixel icon square 10 pixels in from the list's right edge, vertically
     * centred in the row. Original options are skipped, so their rows have no delete hit area.
     */
    private boolean handleTrashClick(MouseButtonEvent click) {
        int listX2 = buttonX2;
        int listY = buttonY2;
        int visibleCount = Math.min(entries.size(), 5);

        for (int i = 0; i < visibleCount; i++) {
            int entryIndex = i + scrollOffset;
            if (entryIndex >= entries.size())
                break;

            DropdownEntry<String> entry = entries.get(entryIndex);
            if (originalOptions.contains(entry.getValue()))
                continue;

            int entryY = listY + i * 19;

            int trashX = listX2 - ICON_SIZE - DELETE_BUTTON_SPACING;
            int trashY = entryY + (19 - ICON_SIZE) / 2;
            if (click.x() >= trashX && click.x() < trashX + ICON_SIZE &&
                    click.y() >= trashY && click.y() < trashY + ICON_SIZE) {

                // first click arms the delete, second click on the same entry removes it
                if (pendingDeleteIndex == entryIndex) {
                    String value = entry.getValue();

                    // After the entry is removed, the value is also stripped from the selection
                    // and the custom list; each setter is called only if the value was actually
                    // there.
                    entries.remove(entryIndex);

                    List<String> selected = new ArrayList<>(getter.get());
                    if (selected.remove(value)) {
                        setter.accept(selected);
                    }

                    if (customEntriesSetter != null && customEntriesGetter != null) {
                        List<String> customEntries = new ArrayList<>(customEntriesGetter.get());
                        if (customEntries.remove(value)) {
                            customEntriesSetter.accept(customEntries);
                        }
                    }

                    // Pulls the scroll back once the offset lies past the last full page. Example:
                    // 8 entries at offset 3; deleting one leaves 7, 3 >= 7 - 5 + 1, so the offset
                    // becomes 2.
                    if (scrollOffset > 0 && scrollOffset >= entries.size() - 5 + 1) {
                        scrollOffset = Math.max(0, entries.size() - 5);
                    }

                    // Disarmed after a removal because later entries have shifted down one index.
                    pendingDeleteIndex = -1;
                } else {
                    // Arms this entry; clicking another entry's trash re-arms that one instead.
                    pendingDeleteIndex = entryIndex;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Removes the first match or appends to the end, so the selection list keeps the order in
     * which values were ticked.
     */
    private void toggleEntry(String value) {
        List<String> selected = new ArrayList<>(getter.get());

        if (selected.contains(value)) {
            selected.remove(value);
        } else {
            selected.add(value);
        }

        setter.accept(selected);
    }

    /**
     * Acts only while the input field is focused; other keys return false. Escape clears the text
     * and focus but leaves the list expanded. Paste sends each clipboard char through charTyped,
     * so control characters such as newlines are dropped. Left and Right stop at the ends of the
     * text.
     */
    @Override
    public boolean keyPressed(KeyEvent input) {
        if (!inputFocused)
            return false;

        if (input.key() == GLFW.GLFW_KEY_ENTER || input.key() == GLFW.GLFW_KEY_KP_ENTER) {
            addCustomEntry();
            return true;
        }

        if (input.key() == GLFW.GLFW_KEY_ESCAPE) {
            inputFocused = false;
            inputText = "";
            cursorPos = 0;
            return true;
        }

        if (input.isPaste()) {
            String clipboard = Minecraft.getInstance().keyboardHandler.getClipboard();
            clipboard.chars().forEach(chr -> charTyped((char) chr, 0));
            return true;
        }

        if (input.isLeft()) {
            if (cursorPos > 0) {
                cursorPos--;
                resetCursor();
            }
            return true;
        }

        if (input.isRight()) {
            if (cursorPos < inputText.length()) {
                cursorPos++;
                resetCursor();
            }
            return true;
        }

        switch (input.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursorPos > 0) {
                    // Backspace removes the char before the caret and moves the caret back; Delete
                    // below removes the char at the caret and leaves the caret in place.
                    inputText = inputText.substring(0, cursorPos - 1) + inputText.substring(cursorPos);
                    cursorPos--;
                }
                resetCursor();
                return true;
            }

            case GLFW.GLFW_KEY_DELETE -> {
                if (cursorPos < inputText.length()) {
                    inputText = inputText.substring(0, cursorPos) + inputText.substring(cursorPos + 1);
                }
                resetCursor();
                return true;
            }

            case GLFW.GLFW_KEY_HOME -> {
                cursorPos = 0;
                resetCursor();
                return true;
            }
            case GLFW.GLFW_KEY_END -> {
                cursorPos = inputText.length();
                resetCursor();
                return true;
            }
        }

        return false;
    }

    /**
     * Rejects control characters below 32; modifiers are ignored.
     */
    @Override
    public boolean charTyped(char chr, int modifiers) {
        if (!inputFocused || chr < 32)
            return false;
        insertText(String.valueOf(chr));
        return true;
    }

    /**
     * Trims the text and ignores blank input, leaving the field as it was. A value with no entry
     * is appended to entries and, if the callbacks are set, to the custom list without duplicates.
     * Either way the value ends up selected. Example: typing "  foo " selects "foo", and if "foo"
     * is already an original option it is just selected. The field is cleared, but it keeps focus.
     */
    private void addCustomEntry() {
        String trimmed = inputText.trim();
        if (trimmed.isEmpty())
            return;

        boolean exists = entries.stream().anyMatch(e -> e.getValue().equals(trimmed));
        if (!exists) {
            entries.add(new DropdownEntry.Builder<>(trimmed, Component.literal(trimmed)).build());

            if (customEntriesSetter != null && customEntriesGetter != null) {
                List<String> customEntries = new ArrayList<>(customEntriesGetter.get());
                if (!customEntries.contains(trimmed)) {
                    customEntries.add(trimmed);
                    customEntriesSetter.accept(customEntries);
                }
            }
        }

        List<String> selected = new ArrayList<>(getter.get());
        if (!selected.contains(trimmed)) {
            selected.add(trimmed);
            setter.accept(selected);
        }

        inputText = "";
        cursorPos = 0;
    }

    /**
     * Splices the text in at the caret and moves the caret past it.
     */
    private void insertText(String text) {
        inputText = inputText.substring(0, cursorPos) + text + inputText.substring(cursorPos);
        cursorPos += text.length();
        resetCursor();
    }

    /**
     * Makes the caret visible and restarts the blink timer, so the caret stays solid right after
     * an edit or move.
     */
    private void resetCursor() {
        cursorVisible = true;
        lastBlink = System.currentTimeMillis();
    }

    /**
     * Drags and releases are never consumed by this widget.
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
     * Scrolls only while the pointer is over the visible rows, not over the button or the input
     * row. A positive amount lowers the offset, and fractions below 1 truncate to no change. The
     * result is clamped to 0..size-5. Example: offset 2 with amount -1.0 becomes 3.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        if (!expanded)
            return false;

        int listY = buttonY2;
        int visibleCount = Math.min(entries.size(), 5);
        int listHeight = visibleCount * 19;

        if (mouseX >= buttonX && mouseX < buttonX2 && mouseY >= listY && mouseY < listY + listHeight) {
            int maxScroll = Math.max(0, entries.size() - 5);
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) amount));
            return true;
        }

        return false;
    }

    /**
     * A solid square, blue when selected and separator-coloured otherwise.
     */
    private void drawIndicator(GuiGraphicsExtractor context, int x, int y, boolean selected, Theme theme) {
        int color = selected ? theme.systemBlue : theme.separatorColor;
        context.fill(x, y, x + INDICATOR_SIZE, y + INDICATOR_SIZE, color);
    }

    /**
     * A 9-by-9 pixel tick drawn from 2-pixel-tall columns, sharing the trash icon's box.
     */
    private void drawCheckmark(GuiGraphicsExtractor context, int x, int y, int color) {
        context.fill(x + 1, y + 5, x + 2, y + 7, color);
        context.fill(x + 2, y + 6, x + 3, y + 8, color);
        context.fill(x + 3, y + 7, x + 4, y + 9, color);
        context.fill(x + 4, y + 6, x + 5, y + 8, color);
        context.fill(x + 5, y + 5, x + 6, y + 7, color);
        context.fill(x + 6, y + 4, x + 7, y + 6, color);
        context.fill(x + 7, y + 3, x + 8, y + 5, color);
        context.fill(x + 8, y + 2, x + 9, y + 4, color);
    }

    /**
     * A 9-by-9 pixel trash can: a handle, a lid, two walls, a base and two inner ribs.
     */
    private void drawTrashIcon(GuiGraphicsExtractor context, int x, int y, int color) {
        context.fill(x + 4, y + 0, x + 5, y + 1, color);
        context.fill(x + 0, y + 1, x + 9, y + 2, color);
        context.fill(x + 1, y + 2, x + 8, y + 3, color);
        context.fill(x + 1, y + 2, x + 2, y + 9, color);
        context.fill(x + 7, y + 2, x + 8, y + 9, color);
        context.fill(x + 1, y + 8, x + 8, y + 9, color);
        context.fill(x + 3, y + 4, x + 4, y + 7, color);
        context.fill(x + 5, y + 4, x + 6, y + 7, color);
    }

    @Override
    public boolean isFocused() {
        return inputFocused;
    }

    @Override
    public void unfocus() {
        inputFocused = false;
        inputText = "";
        cursorPos = 0;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * value must be set before the widget is drawn, since render calls the getter without a null
     * check; the custom-entry callbacks are optional. Original options build a list that the
     * widget copies into a set.
     */
    public static class Builder extends Dropdown.Builder<Builder, String> {
        private Supplier<List<String>> getter;
        private Consumer<List<String>> setter;
        private boolean allowCustom = false;
        private final List<String> originalOptions = new ArrayList<>();
        private Supplier<List<String>> customEntriesGetter;
        private Consumer<List<String>> customEntriesSetter;

        public Builder value(Supplier<List<String>> getter, Consumer<List<String>> setter) {
            this.getter = getter;
            this.setter = setter;
            return self();
        }

        public Builder allowCustom(boolean allowCustom) {
            this.allowCustom = allowCustom;
            return self();
        }

        public Builder customEntries(Supplier<List<String>> getter, Consumer<List<String>> setter) {
            this.customEntriesGetter = getter;
            this.customEntriesSetter = setter;
            return self();
        }

        /**
         * Marks a value as built-in so its row never gets a delete control; duplicates collapse in
         * the set.
         */
        public Builder addOriginalOption(String option) {
            this.originalOptions.add(option);
            return self();
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public MultiSelectDropdown build() {
            return new MultiSelectDropdown(this);
        }
    }
}
