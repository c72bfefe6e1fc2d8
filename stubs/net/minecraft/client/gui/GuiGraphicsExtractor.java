// Stand-in for Minecraft's GUI renderer (the host game): draws nothing, but keeps each text with its position
// so a frame can be printed.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphicsExtractor {
    public record DrawnText(String text, int x, int y) {}

    public final List<DrawnText> texts = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new DrawnText(text, x, y));
    }

    public void horizontalLine(int x1, int x2, int y, int color) {}

    public void verticalLine(int x, int y1, int y2, int color) {}

    /**
     * Unlike the game, clipped text stays recorded.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {}

    public void disableScissor() {}
}
