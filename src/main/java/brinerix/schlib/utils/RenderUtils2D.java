package brinerix.schlib.utils;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class RenderUtils2D {
    private RenderUtils2D() {}

    /**
     * Draws a one-pixel outline just inside the rectangle (x1, y1)..(x2, y2).
     */
    public static void drawOutline(GuiGraphicsExtractor context, int x1, int y1, int x2, int y2, int color) {
        // The right and bottom edges are exclusive. The side strips skip the corner pixels so no
        // pixel is filled twice, which would show with translucent colours.
        context.fill(x1, y1, x2, y1 + 1, color);
        context.fill(x1, y2 - 1, x2, y2, color);
        context.fill(x1, y1 + 1, x1 + 1, y2 - 1, color);
        context.fill(x2 - 1, y1 + 1, x2, y2 - 1, color);
    }
}
