// The example's host: does Fabric Loader's and Minecraft's part, which don't run here. It starts the mod's
// entrypoints, opens the sample config's screen, and hands it commands read from standard input, one a line.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

import brinerix.schlib.config.ConfigProcessor;

/**
 * Runs the mod's entrypoints and opens the sample config's screen. Standard input drives it with
 * commands such as "click x y", "key code mods", "type text" and "render".
 */
public class ExampleHost {
    public static void main(String[] args) throws Exception {
        // As Fabric: call the entrypoints fabric.mod.json names, main then client
        JsonObject entrypoints = JsonParser.parseReader(new InputStreamReader(
                ExampleHost.class.getResourceAsStream("/fabric.mod.json"))).getAsJsonObject().getAsJsonObject("entrypoints");
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }

        // As the client mod: load its config from the config folder
        ExampleConfig config = (ExampleConfig) new ExampleConfig().load();

        // As Minecraft: open the screen and hand it each command
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(ConfigProcessor.createScreen(config, Component.literal("Example Mod")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        double mouseX = 0, mouseY = 0;
        // Input stops at end of stream or once the screen closes, for example after Escape.
        for (String line; (line = in.readLine()) != null && mc.screen != null; ) {
            Screen screen = mc.screen;
            String[] words = line.trim().split("\\s+");
            // The rest of the line after the command word, less one separating space, so "type hi
            // there" gives "hi there".
            String text = line.trim().substring(words[0].length()).replaceFirst("^ ", "");
            // Coordinates are read only when the line has three or more words. Otherwise the last
            // mouse position is reused.
            double x = words.length > 2 ? Double.parseDouble(words[1]) : mouseX;
            double y = words.length > 2 ? Double.parseDouble(words[2]) : mouseY;
            MouseButtonEvent event = new MouseButtonEvent(x, y, 0);
            // The game draws a frame before each input; "render" prints it
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
            // The frame is drawn at the previous mouse position, before this command's coordinates
            // take effect.
            screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, 0);
            boolean handled = switch (words[0]) {
                case "render" -> {
                    graphics.texts.forEach(t -> System.out.println("  " + t.x() + "," + t.y() + " " + t.text()));
                    yield true;
                }
                case "click" -> screen.mouseClicked(event, false);
                case "release" -> screen.mouseReleased(event);
                // The drag delta runs from the last position to this one, so "drag 30 10" after a
                // click at 20,10 moves 10 right.
                case "drag" -> screen.mouseDragged(event, x - mouseX, y - mouseY);
                case "scroll" -> screen.mouseScrolled(x, y, 0, Double.parseDouble(words[3]));
                case "key" -> screen.keyPressed(new KeyEvent(Integer.parseInt(words[1]), 0, words.length > 2 ? Integer.parseInt(words[2]) : 0));
                // Each character is typed on its own, and the command counts as handled if any of
                // them was.
                case "type" -> text.chars().mapToObj(c -> screen.charTyped(new CharacterEvent(c, 0))).reduce(false, Boolean::logicalOr);
                case "paste" -> {
                    mc.keyboardHandler.setClipboard(text);
                    yield screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_V, 0, GLFW.GLFW_MOD_CONTROL));
                }
                default -> false;
            };
            mouseX = x;
            mouseY = y;
            if (!words[0].equals("render")) {
                System.out.println("> " + line + (handled ? "" : "  (not handled)"));
            }
        }
        if (mc.screen == null) {
            System.out.println("The screen is closed.");
        }
        // Shows the config file as it is on disk once input ends.
        System.out.println(config.getConfigPath() + ":");
        System.out.println(Files.readString(config.getConfigPath()));
    }
}
