/*
 * Drives a config screen in tests without a game window. It builds the screen for a ManagedConfig,
 * makes it the current screen and keeps the texts of each rendered frame in `frame`. Most input
 * helpers render at the pointer, send the event and render again, so hover state is in place
 * before the event and `frame` shows its result afterwards. shows, find and row read only that
 * latest frame.
 */
package brinerix.schlib;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import brinerix.schlib.config.ConfigProcessor;
import brinerix.schlib.config.ManagedConfig;
import brinerix.schlib.gui.SchlibScreen;

/**
 * Opens a config's screen as the game does and sends it input, drawing a frame before and after each event.
 * Layout: the GUI is 480x270, widget rows are 21 high and span x 104..476, a row's control ends at
 * x 457 and its reset icon lies at x 457..476.
 */
public class ScreenTester {
    public static final int RIGHT = 457;

    public final ManagedConfig config;
    public final SchlibScreen screen;
    /**
     * Replaced on every render; release does not re-render, so after it this still holds the frame
     * of the preceding drag.
     */
    public List<DrawnText> frame;

    public ScreenTester(ManagedConfig config) {
        this.config = config;
        this.screen = ConfigProcessor.createScreen(config, Component.literal("Test Screen"));
        Minecraft.getInstance().setScreen(screen);
        // A first frame is needed before any input, since find and row fail or see nothing on an
        // empty frame.
        render(0, 0);
    }

    public List<DrawnText> render(double mouseX, double mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, 0);
        // Both stores the texts as the current frame and returns them, so callers can use either.
        return frame = graphics.texts;
    }

    public boolean shows(String text) {
        return frame.stream().anyMatch(t -> t.text().equals(text));
    }

    public DrawnText find(String text) {
        // Fails the test, listing the whole frame, when no drawn text matches exactly; a partial
        // match does not count.
        return frame.stream().filter(t -> t.text().equals(text)).findFirst()
                .orElseGet(() -> fail("'" + text + "' not drawn in " + frame));
    }

    /** The top of the widget row whose label is drawn as the given text. */
    public int row(String label) {
        // Relies on labels being drawn 7 pixels below their row's top: a label at y 52 gives row
        // 45, and tests add 10 to reach the row's middle.
        return find(label).y() - 7;
    }

    public boolean click(double x, double y) {
        render(x, y);
        boolean handled = screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
        render(x, y);
        return handled;
    }

    public void drag(double x, double y) {
        render(x, y);
        screen.mouseDragged(new MouseButtonEvent(x, y, 0), 0, 0);
        render(x, y);
    }

    public void release(double x, double y) {
        screen.mouseReleased(new MouseButtonEvent(x, y, 0));
    }

    public void scroll(double x, double y, double amount) {
        render(x, y);
        screen.mouseScrolled(x, y, 0, amount);
        render(x, y);
    }

    /** Clicks a category in the sidebar. */
    public void select(String category) {
        DrawnText label = find(category);
        // Clicks 2 pixels inside the label's top-left corner so the point lands on the label
        // itself.
        click(label.x() + 2, label.y() + 2);
    }

    public boolean key(int key, int modifiers) {
        render(0, 0);
        boolean handled = screen.keyPressed(new KeyEvent(key, 0, modifiers));
        render(0, 0);
        return handled;
    }

    public void type(String text) {
        // Each UTF-16 unit of the text becomes one unmodified character event. The screen renders
        // only once, after the last character.
        text.chars().forEach(c -> screen.charTyped(new CharacterEvent(c, 0)));
        render(0, 0);
    }

    public void paste(String text) {
        Minecraft.getInstance().keyboardHandler.setClipboard(text);
        // GLFW key 86 is V and modifier bit 2 is Control, so this sends Ctrl+V after putting the
        // text on the clipboard.
        key(86, 2);
    }

    public static JsonObject saved(ManagedConfig config) throws Exception {
        // Reads the file back from disk, so tests check what was actually written rather than the
        // fields in memory.
        return JsonParser.parseString(Files.readString(config.getConfigPath())).getAsJsonObject();
    }

    public static String file(Path dir) {
        return dir.resolve("test.json").toString();
    }
}
