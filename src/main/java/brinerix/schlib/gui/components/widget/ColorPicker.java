/*
 * A color-choosing widget: a collapsed row shows a swatch and an editable hex field, and clicking
 * the row expands an HSV editor with a saturation/value square, a hue slider, an optional alpha
 * slider and a fixed 25-color palette. The color itself is not stored here; each change is written
 * through the setter and read back through the getter, while hue, saturation, value and alpha are
 * cached in fields that are reloaded from the getter after palette picks, hex commits and resets.
 * The hit-test rectangles used by mouseClicked are filled only by calculatePositions, which render
 * calls, so clicks are tested against the layout of the last drawn frame. Typed hex text stays in
 * a buffer and is written to the color only on commit (Enter, a click elsewhere, or unfocus),
 * while Escape throws the buffer away.
 */
package brinerix.schlib.gui.components.widget;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import brinerix.schlib.gui.theme.Theme;
import brinerix.schlib.utils.ColorUtils;
import brinerix.schlib.utils.RenderUtils2D;

/**
 * Implements Focusable so a container can ask whether the hex field is being edited and call
 * unfocus, which commits the pending text the same way a click elsewhere does.
 */
public class ColorPicker extends Widget implements Focusable {

    private static final int SLIDER_WIDTH = 14;
    private static final int SLIDER_SPACING = 6;
    /**
     * Cells per axis in the saturation/value square and bands in each slider, so the square costs
     * 25 x 25 = 625 fills per frame.
     */
    private static final int GRADIENT_RESOLUTION = 25;
    /**
     * Blink half-period in milliseconds; the cursor flips once more than this much time has passed
     * since the last flip.
     */
    private static final int CURSOR_BLINK_SPEED = 500;
    private static final int PICKER_PADDING = 6;
    /**
     * Height of the square; the sliders and the palette grid also span gradientH, so they line up
     * with it.
     */
    private static final int GRADIENT_HEIGHT = 100;
    private static final int CHECKER_CELL = 3;

    /**
     * The palette is laid out column-first within each row: entry i goes to column i % 5 and row i
     * / 5, and the 25 entries fill the 5 x 5 grid exactly.
     */
    private static final int PALETTE_COLS = 5;
    private static final int PALETTE_ROWS = 5;

    private static final int[] PALETTE = {
        0xFFFF4444, 0xFFFF8800, 0xFFFFCC00, 0xFF88DD00, 0xFF44DD44, 0xFF00DDAA, 0xFF00CCFF, 0xFF4488FF,
        0xFF6644FF, 0xFFCC44FF, 0xFFFF44AA, 0xFFFF6688, 0xFFFFAA66, 0xFF88FF88, 0xFF66FFDD, 0xFF88DDFF,
        0xFFAAAAFF, 0xFFFFFFFF, 0xFFCCCCCC, 0xFF999999, 0xFF666666, 0xFF444444, 0xFF222222, 0xFF111111,
        0xFF000000
    };
    
    /**
     * The color is a packed ARGB int; getter.get() is unboxed into an int in updateHSVFromColor,
     * so a null result throws a NullPointerException.
     */
    private final Supplier<Integer> getter;
    private final Consumer<Integer> setter;
    /**
     * When false, the hex field holds 6 digits and written colors get alpha 255; when true, it
     * holds 8 digits and the cached alpha is used.
     */
    private final boolean allowAlpha;

    private boolean expanded = false;
    /**
     * Set by the press in mouseClicked, read by mouseDragged, and all three are cleared on a
     * left-button release.
     */
    private boolean draggingGradient = false;
    private boolean draggingHue = false;
    private boolean draggingAlpha = false;

    private float hue = 0.0f;      // 0-360
    private float saturation = 1.0f;  // 0-1
    private float value = 1.0f;       // 0-1
    private int alpha = 255;       // 0-255

    private boolean hexFocused = false;
    /**
     * Up to 6 or 8 uppercase hex digits without the '#'; while editing it may be shorter and is
     * right-padded with zeros for preview and commit.
     */
    private String hexText = "";
    private int hexCursorPos = 0;
    /**
     * -1 in either bound means no selection; only select-all creates one, and start and end may be
     * in either order.
     */
    private int selectionStart = -1;
    private int selectionEnd = -1;
    private long lastBlink = 0;
    private boolean cursorVisible = true;

    /**
     * Screen coordinates recomputed by calculatePositions each frame; the expanded-only ones keep
     * stale values while collapsed, but they are only read when expanded.
     */
    private int previewX, previewY;
    private int gradientX, gradientY, gradientW, gradientH;
    private int hueSliderX, hueSliderY;
    private int alphaSliderX, alphaSliderY;
    private int hexFieldX, hexFieldY, hexFieldWidth, hexFieldHeight;
    private int paletteX, paletteY, swatchSize;

    /**
     * Seeds the HSV cache and the hex text from the getter at build time, so the getter must
     * already return a color here.
     */
    protected ColorPicker(Builder builder) {
        super(builder);

        this.getter     = builder.getter;
        this.setter     = builder.setter;
        this.allowAlpha = builder.allowAlpha;

        updateHSVFromColor();
        syncHexFromColor();
    }

    @Override
    public void render(GuiGraphicsExtractor context, double mouseX, double mouseY) {
        calculatePositions();

        if (expanded) {
            // Expanded height is 21 + 100 + 6 + 6 = 133 pixels, collapsed 21; it is set before
            // super.render, and the collapsed-state click test also reads it.
            this.height = 21 + GRADIENT_HEIGHT + PICKER_PADDING + PICKER_PADDING;
        } else {
            this.height = 21;
        }

        super.render(context, mouseX, mouseY);

        Theme theme = parentScreen.getTheme();

        renderPreview(context, theme);
        renderHexField(context, theme);

        if (expanded) {
            renderGradientPicker(context, theme);
            renderHueSlider(context, theme);
            if (allowAlpha) {
                renderAlphaSlider(context, theme);
            }
            renderPalette(context, theme, mouseX, mouseY);
        }

        // The blink check runs once per frame, so the cursor toggles on the first frame after 500
        // ms; resetCursor restarts the cycle with the cursor shown.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBlink > CURSOR_BLINK_SPEED) {
            cursorVisible = !cursorVisible;
            lastBlink = currentTime;
        }
    }

    /**
     * Right-aligns a 62 x 16 hex field inside clickablePadding and puts the 16-pixel preview
     * square 4 pixels to its left, then, when expanded, lays out square, sliders and palette left
     * to right with 6-pixel gaps.
     */
    private void calculatePositions() {

        hexFieldY = y + 2;
        hexFieldHeight = 16;
        hexFieldWidth = 62;
        hexFieldX = x + width - clickablePadding - hexFieldWidth;

        previewX = hexFieldX - hexFieldHeight - 4;
        previewY = hexFieldY;

        if (expanded) {
            int sliderCount = allowAlpha ? 2 : 1;
            // Width of the slider column: with alpha it is 2 * 14 + 6 = 34, without it 14.
            int slidersTotal = sliderCount * SLIDER_WIDTH + (sliderCount - 1) * SLIDER_SPACING;
            int maxGradientW = 150;
            // Horizontal space left for the square after padding, the 6-pixel gap and the sliders;
            // for width 200 with alpha this is 200 - 12 - 6 - 34 = 148, which is under the 150
            // cap.
            int availableW = width - PICKER_PADDING * 2 - 6 - slidersTotal;

            gradientH = GRADIENT_HEIGHT;
            gradientW = Math.min(availableW, maxGradientW);
            gradientX = x + PICKER_PADDING;
            gradientY = y + 21 + PICKER_PADDING;

            hueSliderX = gradientX + gradientW + 6;
            hueSliderY = gradientY;

            if (allowAlpha) {
                alphaSliderX = hueSliderX + SLIDER_WIDTH + SLIDER_SPACING;
                alphaSliderY = gradientY;
            }

            int lastSliderX2 = allowAlpha
                ? alphaSliderX + SLIDER_WIDTH
                : hueSliderX  + SLIDER_WIDTH;

            paletteX = lastSliderX2 + 6;
            paletteY = gradientY;
            swatchSize = SLIDER_WIDTH;
        }
    }

    private void renderPreview(GuiGraphicsExtractor context, Theme theme) {
        // While editing, the swatch shows the unsaved text padded with zeros, so typing only "F"
        // in 6-digit mode previews "F00000".
        int color = hexFocused ? getPreviewColorFromHex() : getCurrentColor();
        int size = hexFieldHeight;

        context.fill(previewX, previewY, previewX + size, previewY + size, color);
        RenderUtils2D.drawOutline(context, previewX, previewY, previewX + size, previewY + size, theme.borderColor);
    }

    private int getPreviewColorFromHex() {
        String padded = getPaddedHexText();
        return ColorUtils.fromHexString(padded, allowAlpha ? alpha : 255);
    }

    /**
     * Draws a gray '#', then clips the digits to the field; when focused it shows the raw buffer
     * followed by gray zero placeholders up to full length, otherwise it formats the current
     * color.
     */
    private void renderHexField(GuiGraphicsExtractor context, Theme theme) {
        int bgColor = hexFocused ? theme.windowBackgroundColor : theme.controlBackgroundColor;
        context.fill(hexFieldX, hexFieldY, hexFieldX + hexFieldWidth, hexFieldY + hexFieldHeight, bgColor);

        int borderColor = hexFocused ? theme.keyboardFocusColor : theme.borderColor;
        RenderUtils2D.drawOutline(context, hexFieldX, hexFieldY, hexFieldX + hexFieldWidth, hexFieldY + hexFieldHeight, borderColor);

        int textY = hexFieldY + (hexFieldHeight - Minecraft.getInstance().font.lineHeight) / 2 + 1;
        int hashX = hexFieldX + 3;
        context.text(Minecraft.getInstance().font, "#", hashX, textY, theme.systemGray, false);

        int textStartX = hashX + Minecraft.getInstance().font.width("#");

        // Every path below reaches disableScissor at the end, which keeps the clip from leaking
        // into later drawing.
        context.enableScissor(textStartX, hexFieldY, hexFieldX + hexFieldWidth - 2, hexFieldY + hexFieldHeight);

        if (hexFocused) {
            context.text(Minecraft.getInstance().font, hexText, textStartX, textY, theme.textColor, false);

            int maxLen = allowAlpha ? 8 : 6;
            if (hexText.length() < maxLen) {
                int placeholderX = textStartX + Minecraft.getInstance().font.width(hexText);
                String placeholder = "0".repeat(maxLen - hexText.length());
                context.text(Minecraft.getInstance().font, placeholder, placeholderX, textY, theme.systemGray, false);
            }
        } else {
            String displayText = ColorUtils.toHexString(getCurrentColor(), allowAlpha);
            context.text(Minecraft.getInstance().font, displayText, textStartX, textY, theme.textColor, false);
        }

        if (hexFocused && hasSelection()) {
            // Selection and cursor widths are measured on the padded text; padding only appends,
            // so prefixes within hexText measure the same as in the buffer.
            String padded = getPaddedHexText();
            int start = Math.min(selectionStart, selectionEnd);
            int end = Math.max(selectionStart, selectionEnd);
            int selX = textStartX + Minecraft.getInstance().font.width(padded.substring(0, start));
            int selWidth = Minecraft.getInstance().font.width(padded.substring(start, end));

            context.fill(selX, textY, selX + selWidth, textY + Minecraft.getInstance().font.lineHeight - 2, 0x801E90FF);
        }

        if (hexFocused && cursorVisible) {
            String padded = getPaddedHexText();
            // Math.min keeps substring inside the text if the cursor index ever exceeds it.
            int cursorX = textStartX + Minecraft.getInstance().font.width(padded.substring(0, Math.min(hexCursorPos, padded.length())));
            context.fill(cursorX, textY, cursorX + 1, textY + Minecraft.getInstance().font.lineHeight - 2, theme.textColor);
        }

        context.disableScissor();
    }

    /**
     * Column i draws saturation i/25 and row j draws value 1 - j/25 at the current hue, using full
     * alpha so the square is unaffected by transparency.
     */
    private void renderGradientPicker(GuiGraphicsExtractor context, Theme theme) {
        int resolution = GRADIENT_RESOLUTION;

        for (int i = 0; i < resolution; i++) {
            for (int j = 0; j < resolution; j++) {
                float s = (float) i / resolution;
                float v = 1.0f - (float) j / resolution;

                int color = ColorUtils.hsvToRgb(hue, s, v, 255);

                // Cell edges come from multiplying before dividing, so cells tile without gaps;
                // with gradientW 148, cell 0 spans 0 to 5 and cell 1 spans 5 to 11.
                int x1 = gradientX + i * gradientW / resolution;
                int y1 = gradientY + j * gradientH / resolution;
                int x2 = gradientX + (i + 1) * gradientW / resolution;
                int y2 = gradientY + (j + 1) * gradientH / resolution;

                context.fill(x1, y1, x2, y2, color);
            }
        }

        RenderUtils2D.drawOutline(context, gradientX, gradientY, gradientX + gradientW, gradientY + gradientH, theme.border);

        // Scaling by size minus one keeps saturation 1 and value 0 on the last pixel inside the
        // square rather than on the border.
        int cursorX = gradientX + (int) (saturation * (gradientW - 1));
        int cursorY = gradientY + (int) ((1.0f - value) * (gradientH - 1));

        int size = 8;
        // A white outer ring and a black inner ring keep the marker visible on both light and dark
        // cells.
        RenderUtils2D.drawOutline(context, cursorX - size/2, cursorY - size/2, cursorX + size/2, cursorY + size/2, 0xFFFFFFFF);
        RenderUtils2D.drawOutline(context, cursorX - size/2 + 1, cursorY - size/2 + 1, cursorX + size/2 - 1, cursorY + size/2 - 1, 0xFF000000);
    }

    private void renderHueSlider(GuiGraphicsExtractor context, Theme theme) {
        int segments = GRADIENT_RESOLUTION;

        for (int i = 0; i < segments; i++) {
            // Band i shows hue i/25 * 360, so the bands run from 0 at the top to 345.6 at the
            // bottom.
            float h = (float) i / segments * 360.0f;
            int color = ColorUtils.hsvToRgb(h, 1.0f, 1.0f, 255);

            int y1 = hueSliderY + i * gradientH / segments;
            int y2 = hueSliderY + (i + 1) * gradientH / segments;

            context.fill(hueSliderX, y1, hueSliderX + SLIDER_WIDTH, y2, color);
        }

        RenderUtils2D.drawOutline(context, hueSliderX, hueSliderY, hueSliderX + SLIDER_WIDTH, hueSliderY + gradientH, theme.border);

        // Hue 180 places the handle at 0.5 * 99 = 49 pixels below the top.
        int indicatorY = hueSliderY + (int) (hue / 360.0f * (gradientH - 1));
        renderSliderHandle(context, hueSliderX, indicatorY, theme);
    }

    private void renderAlphaSlider(GuiGraphicsExtractor context, Theme theme) {
        // The checkerboard, inset by one pixel, shows through the partly transparent bands drawn
        // over it.
        renderCheckerboard(context, alphaSliderX + 1, alphaSliderY + 1, SLIDER_WIDTH - 2, gradientH - 2);

        int segments = GRADIENT_RESOLUTION;

        for (int i = 0; i < segments; i++) {
            // Band 0 is opaque and band 24 has alpha 255 - 244 = 11, so opacity falls from top to
            // bottom, matching updateAlphaFromMouse.
            int a = 255 - (int) ((float) i / segments * 255);
            int color = ColorUtils.hsvToRgb(hue, saturation, value, a);

            int y1 = alphaSliderY + i * gradientH / segments;
            int y2 = alphaSliderY + (i + 1) * gradientH / segments;

            context.fill(alphaSliderX + 1, y1, alphaSliderX + SLIDER_WIDTH - 1, y2, color);
        }

        RenderUtils2D.drawOutline(context, alphaSliderX, alphaSliderY, alphaSliderX + SLIDER_WIDTH, alphaSliderY + gradientH, theme.border);

        int indicatorY = alphaSliderY + (int) ((255 - alpha) / 255.0f * (gradientH - 1));
        renderSliderHandle(context, alphaSliderX, indicatorY, theme);
    }

    /**
     * Fills the area gray, then paints light cells where row + col is even; the loops run to the
     * count inclusive so a partial last cell is drawn, clipped by Math.min, and a column that
     * starts at the right edge clips to zero width.
     */
    private void renderCheckerboard(GuiGraphicsExtractor context, int cx, int cy, int cw, int ch) {
        context.fill(cx, cy, cx + cw, cy + ch, 0xFF666666);

        int cols = cw / CHECKER_CELL;
        int rows = ch / CHECKER_CELL;

        for (int row = 0; row <= rows; row++) {
            for (int col = 0; col <= cols; col++) {
                if ((row + col) % 2 == 0) {
                    int x1 = cx + col * CHECKER_CELL;
                    int y1 = cy + row * CHECKER_CELL;
                    int x2 = Math.min(x1 + CHECKER_CELL, cx + cw);
                    int y2 = Math.min(y1 + CHECKER_CELL, cy + ch);
                    context.fill(x1, y1, x2, y2, 0xFFBBBBBB);
                }
            }
        }
    }

    /**
     * Uses the same grid math as renderPalette, so the two must change together to keep the hit
     * areas under the drawn swatches.
     */
    private boolean handlePaletteClick(MouseButtonEvent click) {
        for (int i = 0; i < PALETTE.length; i++) {
            int col = i % PALETTE_COLS;
            int row = i / PALETTE_COLS;
    
            // Spreads five swatches over gradientH: the step is col * (100 - 14) / 4, so column 1
            // sits at 21 and column 4 at 86, ending exactly at 100.
            int sx = paletteX + col * (gradientH - swatchSize) / (PALETTE_COLS - 1);
            int sy = paletteY + row * (gradientH - swatchSize) / (PALETTE_ROWS - 1);
    
            if (click.x() >= sx && click.x() <= sx + swatchSize &&
                click.y() >= sy && click.y() <= sy + swatchSize) {
    
                // In 6-digit mode the alpha byte is forced to full; the reload after it brings the
                // cached HSV and the hex text in line with the stored color.
                setter.accept(allowAlpha ? PALETTE[i] : PALETTE[i] | 0xFF000000);
                updateHSVFromColor();
                syncHexFromColor();
                return true;
            }
        }
        return false;
    }

    private void renderSliderHandle(GuiGraphicsExtractor context, int sliderX, int iy, Theme theme) {
        // A white bar 5 pixels tall, from iy - 2 to iy + 3, overhanging the slider by one pixel on
        // each side.
        int hx1 = sliderX - 1;
        int hx2 = sliderX + SLIDER_WIDTH + 1;
        int hy1 = iy - 2;
        int hy2 = iy + 3;

        context.fill(hx1, hy1, hx2, hy2, 0xFFFFFFFF);
        RenderUtils2D.drawOutline(context, hx1, hy1, hx2, hy2, theme.border);
    }

    private void renderPalette(GuiGraphicsExtractor context, Theme theme, double mouseX, double mouseY) {
        for (int i = 0; i < PALETTE.length; i++) {
            int col = i % PALETTE_COLS;
            int row = i / PALETTE_COLS;
    
            int sx = paletteX + col * (gradientH - swatchSize) / (PALETTE_COLS - 1);
            int sy = paletteY + row * (gradientH - swatchSize) / (PALETTE_ROWS - 1);
    
            context.fill(sx, sy, sx + swatchSize, sy + swatchSize, PALETTE[i]);
    
            // The hover test is inclusive on all edges, like the click test in handlePaletteClick.
            boolean hovered = mouseX >= sx && mouseX <= sx + swatchSize &&
                              mouseY >= sy && mouseY <= sy + swatchSize;
            int border = hovered ? 0xFFFFFFFF : theme.border;
            RenderUtils2D.drawOutline(context, sx, sy, sx + swatchSize, sy + swatchSize, border);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click) {
        if (click.button() != 0) return false;

        if (click.x() >= hexFieldX && click.x() <= hexFieldX + hexFieldWidth &&
            click.y() >= hexFieldY && click.y() <= hexFieldY + hexFieldHeight) {

            // The first click loads the current color and puts the cursor at the end; later clicks
            // only move the cursor.
            if (!hexFocused) {
                hexFocused = true;
                hexText = ColorUtils.toHexString(getCurrentColor(), allowAlpha);
                hexCursorPos = hexText.length();
                clearSelection();
            } else {
                // Subtracting the 3-pixel inset and the width of '#' gives the offset from where
                // the digits start, matching textStartX in renderHexField.
                int relativeX = (int)(click.x() - hexFieldX - 3 - Minecraft.getInstance().font.width("#"));
                hexCursorPos = getClickedHexPosition(relativeX);
                clearSelection();
            }

            resetCursor();
            return true;
        }

        // Any click outside the field commits pending text before being handled, so a palette
        // click while editing applies the typed color and then replaces it.
        if (hexFocused) {
            applyHexInput();
            hexFocused = false;
            clearSelection();
        }

        if (expanded) {
            // While expanded, a click on the 21-pixel header row collapses the picker; the
            // palette, hue slider, alpha slider and square are tried after it, in that order.
            if (click.x() >= x && click.x() <= x + width &&
                click.y() >= y && click.y() <= y + 21) {
                expanded = false;
                return true;
            }

            if (handlePaletteClick(click)) return true;
    
            int sliderHitPad = 3;
            // The sliders accept 3 extra pixels on each side horizontally, because a 14-pixel
            // strip is narrow to hit.
            if (click.x() >= hueSliderX - sliderHitPad && click.x() <= hueSliderX + SLIDER_WIDTH + sliderHitPad &&
                click.y() >= hueSliderY && click.y() <= hueSliderY + gradientH) {
                draggingHue = true;
                updateHueFromMouse(click.y());
                return true;
            }

            if (allowAlpha && click.x() >= alphaSliderX - sliderHitPad && click.x() <= alphaSliderX + SLIDER_WIDTH + sliderHitPad &&
                click.y() >= alphaSliderY && click.y() <= alphaSliderY + gradientH) {
                draggingAlpha = true;
                updateAlphaFromMouse(click.y());
                return true;
            }

            if (click.x() >= gradientX && click.x() <= gradientX + gradientW &&
                click.y() >= gradientY && click.y() <= gradientY + gradientH) {
                draggingGradient = true;
                updateGradientFromMouse(click.x(), click.y());
                return true;
            }
    
            // While expanded, a click that hits no part returns false even though any pending hex
            // text was already committed.
            return false;
        }

        // While collapsed, a click anywhere inside the widget expands it.
        if (click.x() >= x && click.x() <= x + width &&
            click.y() >= y && click.y() <= y + height) {
            expanded = true;
            return true;
        }

        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        if (draggingGradient) {
            updateGradientFromMouse(click.x(), click.y());
            return true;
        }
        if (draggingHue) {
            updateHueFromMouse(click.y());
            return true;
        }
        if (draggingAlpha) {
            updateAlphaFromMouse(click.y());
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        if (click.button() == 0) {
            // The release is consumed only when it ends a drag, so other releases reach other
            // widgets.
            boolean wasDragging = draggingGradient || draggingHue || draggingAlpha;
            draggingGradient = false;
            draggingHue = false;
            draggingAlpha = false;
            return wasDragging;
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        if (!hexFocused) return false;

        if (input.isSelectAll()) {
            selectionStart = 0;
            selectionEnd = hexText.length();
            hexCursorPos = hexText.length();
            return true;
        }

        // The selection is removed first, then the cleaned clipboard is inserted only up to the
        // remaining free digits.
        if (input.isPaste()) {
            if (hasSelection()) {
                deleteSelection();
            }
            String clipboard = Minecraft.getInstance().keyboardHandler.getClipboard();
            insertHexText(sanitizeHex(clipboard));
            return true;
        }

        if (input.isCopy()) {
            if (hasSelection()) {
                Minecraft.getInstance().keyboardHandler.setClipboard(getSelectedText());
            } else {
                Minecraft.getInstance().keyboardHandler.setClipboard(hexText);
            }
            return true;
        }

        // Cut with no selection does nothing but still consumes the key, unlike copy, which then
        // copies the whole buffer.
        if (input.isCut()) {
            if (hasSelection()) {
                Minecraft.getInstance().keyboardHandler.setClipboard(getSelectedText());
                deleteSelection();
            }
            return true;
        }

        int keyCode = input.key();

        // Enter commits the padded text and leaves the field.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) {
            applyHexInput();
            hexFocused = false;
            clearSelection();
            return true;
        }

        // Escape drops the edit by reloading the text from the stored color, without calling the
        // setter.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            hexFocused = false;
            syncHexFromColor();
            clearSelection();
            return true;
        }

        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE) {
            if (hasSelection()) {
                deleteSelection();
            } else if (hexCursorPos > 0) {
                // Removes the character before the cursor; at position 0 nothing changes.
                hexText = hexText.substring(0, hexCursorPos - 1) + hexText.substring(hexCursorPos);
                hexCursorPos--;
            }
            resetCursor();
            return true;
        }

        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_DELETE) {
            if (hasSelection()) {
                deleteSelection();
            } else if (hexCursorPos < hexText.length()) {
                // Removes the character after the cursor and leaves the cursor where it is.
                hexText = hexText.substring(0, hexCursorPos) + hexText.substring(hexCursorPos + 1);
            }
            resetCursor();
            return true;
        }

        // The arrow keys drop any selection and keep the cursor between 0 and the text length.
        if (input.isLeft()) {
            clearSelection();
            if (hexCursorPos > 0) {
                hexCursorPos--;
            }
            resetCursor();
            return true;
        }

        if (input.isRight()) {
            clearSelection();
            if (hexCursorPos < hexText.length()) {
                hexCursorPos++;
            }
            resetCursor();
            return true;
        }

        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_HOME) {
            clearSelection();
            hexCursorPos = 0;
            resetCursor();
            return true;
        }

        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_END) {
            clearSelection();
            hexCursorPos = hexText.length();
            resetCursor();
            return true;
        }

        return true;
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        if (!hexFocused) return false;

        char c = Character.toUpperCase(chr);
        if (isHexChar(c)) {
            if (hasSelection()) {
                deleteSelection();
            }
            insertHexText(String.valueOf(c));
        }
        return true;
    }

    private boolean hasSelection() {
        // Equal bounds count as no selection, so an empty range never triggers deletes or copies.
        return selectionStart != -1 && selectionEnd != -1 && selectionStart != selectionEnd;
    }

    private String getSelectedText() {
        if (!hasSelection()) return "";
        int start = Math.min(selectionStart, selectionEnd);
        int end = Math.max(selectionStart, selectionEnd);
        return hexText.substring(start, end);
    }

    private void deleteSelection() {
        if (!hasSelection()) return;
        int start = Math.min(selectionStart, selectionEnd);
        int end = Math.max(selectionStart, selectionEnd);
        hexText = hexText.substring(0, start) + hexText.substring(end);
        hexCursorPos = start;
        clearSelection();
    }

    private void clearSelection() {
        selectionStart = -1;
        selectionEnd = -1;
    }

    private boolean isHexChar(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'F');
    }

    /**
     * Returns "" for null; otherwise it trims, drops '#', keeps only hex digits and truncates to
     * the maximum length, so " #ff 00 aa " becomes "FF00AA".
     */
    private String sanitizeHex(String input) {
        if (input == null) return "";
        input = input.trim().replace("#", "").toUpperCase();
        StringBuilder sb = new StringBuilder();
        for (char c : input.toCharArray()) {
            if (isHexChar(c)) {
                sb.append(c);
            }
        }
        int maxLen = allowAlpha ? 8 : 6;
        if (sb.length() > maxLen) {
            return sb.substring(0, maxLen);
        }
        return sb.toString();
    }

    /**
     * Does nothing when the buffer is full; otherwise it cuts the text to the free slots, so in
     * 6-digit mode "AB" with the cursor at 2 plus a paste of "123456" gives "AB1234" with the
     * cursor at 6.
     */
    private void insertHexText(String text) {
        int maxLen = allowAlpha ? 8 : 6;
        int available = maxLen - hexText.length();
        if (available <= 0) return;
        String toInsert = text.length() > available ? text.substring(0, available) : text;
        hexText = hexText.substring(0, hexCursorPos) + toInsert + hexText.substring(hexCursorPos);
        hexCursorPos += toInsert.length();
        resetCursor();
    }

    /**
     * Writes the padded buffer through the setter, then reloads the cache and the text from the
     * getter so the field shows the color as it was stored.
     */
    private void applyHexInput() {
        String padded = getPaddedHexText();
        int color = ColorUtils.fromHexString(padded, allowAlpha ? alpha : 255);
        setter.accept(color);
        updateHSVFromColor();
        syncHexFromColor();
    }

    /**
     * Returns the index before the character that contains the click: with 6-pixel glyphs, clickX
     * 14 first falls under the prefix width 18 at i = 3, which gives 2, and clicks past the end
     * give the length.
     */
    private int getClickedHexPosition(int clickX) {
        if (clickX <= 0) return 0;

        for (int i = 0; i <= hexText.length(); i++) {
            int w = Minecraft.getInstance().font.width(hexText.substring(0, i));
            if (clickX < w) {
                return Math.max(0, i - 1);
            }
        }

        return hexText.length();
    }

    private void resetCursor() {
        cursorVisible = true;
        lastBlink = System.currentTimeMillis();
    }

    private void syncHexFromColor() {
        hexText = ColorUtils.toHexString(getCurrentColor(), allowAlpha);
        // Keeps the cursor inside the new text, which can be shorter than what was being edited.
        hexCursorPos = Math.min(hexCursorPos, hexText.length());
    }

    /**
     * Right-pads with zeros to full length, so "ABC" becomes "ABC000" in 6-digit mode; full-length
     * text is returned as it is.
     */
    private String getPaddedHexText() {
        int maxLen = allowAlpha ? 8 : 6;
        if (hexText.length() >= maxLen) {
            return hexText;
        }
        return hexText + "0".repeat(maxLen - hexText.length());
    }

    private void updateGradientFromMouse(double mouseX, double mouseY) {
        // Saturation grows left to right and value falls top to bottom, both clamped to 0..1, so
        // with gradientW 148 a pointer 74 pixels in gives saturation 0.5.
        saturation = ColorUtils.clamp((float) (mouseX - gradientX) / gradientW, 0.0f, 1.0f);
        value = 1.0f - ColorUtils.clamp((float) (mouseY - gradientY) / gradientH, 0.0f, 1.0f);
        updateColorFromHSV();
    }

    private void updateHueFromMouse(double mouseY) {
        // The top of the slider is hue 0 and the bottom is hue 360.
        hue = ColorUtils.clamp((float) (mouseY - hueSliderY) / gradientH, 0.0f, 1.0f) * 360.0f;
        updateColorFromHSV();
    }

    private void updateAlphaFromMouse(double mouseY) {
        // The top is alpha 255; halfway down gives 255 - 127 = 128, and the bottom gives 0.
        alpha = 255 - (int) (ColorUtils.clamp((float) (mouseY - alphaSliderY) / gradientH, 0.0f, 1.0f) * 255);
        updateColorFromHSV();
    }

    /**
     * The alpha from the color is cached even in 6-digit mode, where writes still use 255.
     */
    private void updateHSVFromColor() {
        int color = getter.get();
        float[] hsv = ColorUtils.rgbToHsv(color);
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];
        alpha = ColorUtils.getAlpha(color);
    }

    /**
     * The cache is not read back after writing, so the hue stays where it was set even when
     * saturation or value reaches 0; the text is resynced only when not editing, so a drag does
     * not overwrite typed digits.
     */
    private void updateColorFromHSV() {
        int newColor = ColorUtils.hsvToRgb(hue, saturation, value, allowAlpha ? alpha : 255);
        setter.accept(newColor);
        if (!hexFocused) {
            syncHexFromColor();
        }
    }

    private int getCurrentColor() {
        return getter.get();
    }

    @Override
    protected void onReset() {
        updateHSVFromColor();
        syncHexFromColor();
    }

    @Override
    public boolean isFocused() {
        return hexFocused;
    }

    @Override
    public void unfocus() {
        if (hexFocused) {
            applyHexInput();
            hexFocused = false;
            clearSelection();
        }
    }

    /**
     * allowAlpha defaults to true; getter and setter have no defaults, and a missing getter makes
     * build throw a NullPointerException because the constructor reads the color at once.
     */
    public static class Builder extends Widget.Builder<Builder> {

        private Supplier<Integer> getter;
        private Consumer<Integer> setter;
        private boolean allowAlpha = true;

        public Builder getter(Supplier<Integer> getter) {
            this.getter = getter;
            return self();
        }

        public Builder setter(Consumer<Integer> setter) {
            this.setter = setter;
            return self();
        }

        public Builder allowAlpha(boolean allowAlpha) {
            this.allowAlpha = allowAlpha;
            return self();
        }

        @Override
        protected Builder self() { return this; }

        @Override
        public ColorPicker build() {
            return new ColorPicker(this);
        }
    }

    /**
     * Start of the fluent chain: set getter and setter, optionally allowAlpha, then call build.
     */
    public static Builder builder() { return new Builder(); }
}
