// Stand-in for Minecraft's client (the host game), which no registry here serves: only the members Schlib calls.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

public class Minecraft {
    /** The GUI size of a 1920x1080 window at GUI scale 4. */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;

    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public Screen screen;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        // null stays null, unlike the game's title-screen fallback.
        if (screen != null) {
            screen.init(GUI_WIDTH, GUI_HEIGHT);
        }
    }
}
