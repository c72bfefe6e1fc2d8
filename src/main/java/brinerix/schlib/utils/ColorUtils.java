/*
 * Static helpers for packed ARGB ints: parsing and formatting hex text, converting between HSV and
 * RGB, reading the alpha byte and clamping floats.
 */
package brinerix.schlib.utils;

public final class ColorUtils {
    private ColorUtils() {}

    /**
     * Parses "RRGGBB" (taking the given alpha) or "AARRGGBB" into an ARGB color.
     */
    public static int fromHexString(String hex, int alpha) {
        // Parsing as a long lets an eight-digit value above 7FFFFFFF fit before the cast keeps its
        // low 32 bits. With more than six digits the parsed alpha is kept; otherwise the given
        // alpha replaces the top byte.
        int color = (int) Long.parseLong(hex, 16);
        return hex.length() > 6 ? color : (alpha << 24) | (color & 0xFFFFFF);
    }

    /**
     * Formats an ARGB color as upper-case "AARRGGBB", or "RRGGBB" without alpha.
     */
    public static String toHexString(int argb, boolean withAlpha) {
        return withAlpha ? String.format("%08X", argb) : String.format("%06X", argb & 0xFFFFFF);
    }

    /**
     * @param hue 0..360
     * @param s   0..1
     * @param v   0..1
     */
    public static int hsvToRgb(float hue, float s, float v, int alpha) {
        // The double modulo maps negative or large hues into 0..360 (for example -30 becomes 330)
        // before splitting them into six 60-degree sectors. Hue 120 with s = 1 and v = 1 falls in
        // sector 2 with f = 0, which gives r = 0, g = 1 and b = 0.
        float h = ((hue % 360f) + 360f) % 360f / 60f;
        int sector = (int) h;
        float f = h - sector;
        float p = v * (1 - s);
        float q = v * (1 - s * f);
        float t = v * (1 - s * (1 - f));
        float r, g, b;
        switch (sector) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        return (alpha << 24) | (Math.round(r * 255) << 16) | (Math.round(g * 255) << 8) | Math.round(b * 255);
    }

    /**
     * @return {hue 0..360, saturation 0..1, value 0..1}
     */
    public static float[] rgbToHsv(int argb) {
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float delta = max - Math.min(r, Math.min(g, b));

        float hue = 0;
        if (delta > 0) {
            if (max == r) {
                // Adding 6 before the modulo keeps red-dominant hues non-negative. For FF8000, g
                // is 0.502, b is 0 and delta is 1, which gives a hue of about 30.
                hue = 60 * (((g - b) / delta + 6) % 6);
            } else if (max == g) {
                hue = 60 * ((b - r) / delta + 2);
            } else {
                hue = 60 * ((r - g) / delta + 4);
            }
        }
        // Black returns a saturation of 0 instead of dividing by zero. Greys return a hue of 0,
        // because their delta is 0.
        return new float[] {hue, max == 0 ? 0 : delta / max, max};
    }

    public static int getAlpha(int argb) {
        // The unsigned shift avoids sign extension, so an alpha of FF gives 255, not -1.
        return (argb >>> 24) & 0xFF;
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
