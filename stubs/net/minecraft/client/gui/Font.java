// Stand-in for Minecraft's font (the host game): every character is 6 pixels wide, as most are in the game's font.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.length() * 6;
    }
}
