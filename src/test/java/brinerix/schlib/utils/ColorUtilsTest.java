/*
 * Checks ColorUtils' hex and HSV conversions on ARGB ints, including alpha handling and round
 * trips.
 */
package brinerix.schlib.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ColorUtilsTest {
    @Test
    void hexRoundTripsAtBothWidthsAndSixDigitsTakeTheGivenAlpha() {
        assertEquals("80ABCDEF", ColorUtils.toHexString(0x80ABCDEF, true));
        assertEquals("ABCDEF", ColorUtils.toHexString(0x80ABCDEF, false));
        assertEquals(0x80ABCDEF, ColorUtils.fromHexString(ColorUtils.toHexString(0x80ABCDEF, true), 0));
        // A full eight-digit string keeps its own alpha 00; the given 255 is used only for six
        // digits.
        assertEquals(0x0000FF00, ColorUtils.fromHexString(ColorUtils.toHexString(0x0000FF00, true), 255));
        assertEquals(0x40ABCDEF, ColorUtils.fromHexString(ColorUtils.toHexString(0x80ABCDEF, false), 0x40));
        assertEquals(0xFF012345, ColorUtils.fromHexString("012345", 255));
    }

    @Test
    void hsvConvertsToRgbAndBack() {
        assertEquals(0xFFFF0000, ColorUtils.hsvToRgb(0, 1, 1, 255));
        assertEquals(0x8000FFFF, ColorUtils.hsvToRgb(180, 1, 1, 0x80));
        assertEquals(0xFF0000FF, ColorUtils.hsvToRgb(240, 1, 1, 255));
        // Hue 360 wraps round to red, the same as 0.
        assertEquals(0xFFFF0000, ColorUtils.hsvToRgb(360, 1, 1, 255));
        // Zero saturation gives grey whatever the hue; a value of 128/255 gives 0x80 in each
        // channel.
        assertEquals(0xFF808080, ColorUtils.hsvToRgb(90, 0, 128 / 255f, 255));

        assertArrayEquals(new float[] {120, 1, 1}, ColorUtils.rgbToHsv(0xFF00FF00), 1e-4f);
        assertArrayEquals(new float[] {300, 0.5f, 1}, ColorUtils.rgbToHsv(0xFFFF80FF), 0.01f);
        // Black yields hue and saturation 0.
        assertArrayEquals(new float[] {0, 0, 0}, ColorUtils.rgbToHsv(0xFF000000), 1e-4f);
        // Converting to HSV and back reproduces each opaque color exactly.
        for (int color : new int[] {0xFF4493F8, 0xFF123456, 0xFFFEDCBA, 0xFF00CC66}) {
            float[] hsv = ColorUtils.rgbToHsv(color);
            assertEquals(color, ColorUtils.hsvToRgb(hsv[0], hsv[1], hsv[2], 255));
        }
    }
}
