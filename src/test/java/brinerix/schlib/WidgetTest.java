/*
 * Checks each widget kind through ScreenTester against a config with two categories, Main and
 * More, where More also holds a collapsed group. Every test gets a fresh temporary folder, a newly
 * loaded config and a new screen. It then clicks, drags, types and pastes at pixel positions
 * derived from row tops and the fixed layout. It checks both the field in memory and the JSON
 * saved under each category's key.
 */
package brinerix.schlib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import brinerix.schlib.annotations.Button;
import brinerix.schlib.annotations.Category;
import brinerix.schlib.annotations.ColorPicker;
import brinerix.schlib.annotations.ConfigOption;
import brinerix.schlib.annotations.Dropdown;
import brinerix.schlib.annotations.Group;
import brinerix.schlib.annotations.MultiSelect;
import brinerix.schlib.annotations.Slider;
import brinerix.schlib.annotations.Switch;
import brinerix.schlib.annotations.TextInput;
import brinerix.schlib.annotations.Validate;
import brinerix.schlib.config.ManagedConfig;

class WidgetTest {
    /**
     * GLFW key codes for Enter, Escape, Backspace, Delete, Left, Home and End, plus the Control
     * modifier bit.
     */
    static final int ENTER = 257, ESCAPE = 256, BACKSPACE = 259, DELETE = 261, LEFT = 263, HOME = 268, END = 269, CTRL = 2;
    /**
     * Static and shared by all tests, so buttonRunsItsAction compares against the value it read
     * before clicking rather than against zero.
     */
    static int runs;

    /**
     * JUnit gives each test method its own empty folder, so no test sees another's saved file.
     */
    @TempDir
    Path dir;
    Cfg config;
    ScreenTester t;

    static class Cfg extends ManagedConfig {
        enum Mode { FIRST_MODE, SECOND_MODE }

        Main main = new Main();
        More more = new More();

        Cfg(Path dir) {
            super("test", ScreenTester.file(dir));
        }

        @Category(name = "Main")
        class Main {
            @ConfigOption(name = "Flag")
            @Switch
            boolean flag;

            /**
             * Has no widget annotation, yet the switch test clicks it exactly like Flag and
             * expects it to flip to TRUE.
             */
            @ConfigOption(name = "Boxed")
            Boolean boxed = false;

            @ConfigOption(name = "Stepped")
            @Slider(min = 10, max = 20, step = 2.5f)
            float stepped = 15;

            /**
             * Has no widget annotation. The slider test clicks this row and expects 42 saved as
             * the JSON integer 42, not 42.0.
             */
            @ConfigOption(name = "Whole")
            int whole = 5;

            @ConfigOption(name = "Text")
            @TextInput(placeholder = "empty...", maxLength = 8)
            @Validate(regex = "[a-z]*", message = "Lower case only")
            String text = "";

            @ConfigOption(name = "Count")
            @TextInput(type = TextInput.InputType.INTEGER)
            @Validate(regex = "-?\\d", method = "checkCount", message = "Bad count")
            Integer count = 3;

            @ConfigOption(name = "Ratio")
            @TextInput(type = TextInput.InputType.FLOAT)
            float ratio = 1.5f;

            @ConfigOption(name = "Mode")
            @Dropdown
            Mode mode = Mode.FIRST_MODE;

            @ConfigOption(name = "Run")
            @Button
            transient Runnable action = () -> runs++;

            /**
             * A non-empty result marks the value invalid. Only 7 is rejected, and an empty string
             * means valid.
             */
            String checkCount(Integer value) {
                return value == 7 ? "seven" : "";
            }
        }

        @Category(name = "More")
        class More {
            @ConfigOption(name = "Color")
            @ColorPicker
            int color = 0x80FF0000;

            @ConfigOption(name = "Opaque")
            @ColorPicker(allowAlpha = false)
            int opaque = 0x00123456;

            @ConfigOption(name = "Server")
            @Dropdown(options = {"o1", "o2", "o3", "o4", "o5", "o6", "o7"})
            String server = "o1";

            @ConfigOption(name = "Tags")
            @MultiSelect(options = {"a", "b"}, allowCustom = true, customEntriesField = "custom")
            List<String> tags = new ArrayList<>(List.of("a"));

            List<String> custom = new ArrayList<>();

            Box box = new Box();

            /**
             * Starts collapsed, so Inner and Note are not drawn until the Box header is clicked.
             */
            @Group(name = "Box", expanded = false)
            class Box {
                @ConfigOption(name = "Inner")
                @Switch
                boolean inner;

                @ConfigOption(name = "Note")
                @TextInput
                String note = "";
            }
        }
    }

    @BeforeEach
    void open() {
        config = (Cfg) new Cfg(dir).load();
        // The screen is built after load, so its widgets start from the loaded values.
        t = new ScreenTester(config);
    }

    JsonObject saved(String category) throws Exception {
        return ScreenTester.saved(config).getAsJsonObject(category);
    }

    /**
     * x 450 lies in the control area left of the reset icon, which starts at 457. Ctrl+A and
     * Backspace clear the old text, and Enter commits.
     */
    void edit(String label, String text) {
        t.click(450, t.row(label) + 10);
        t.key('A', CTRL);
        t.key(BACKSPACE, 0);
        t.type(text);
        t.key(ENTER, 0);
    }

    @Test
    void switchFlipsAndSavesPrimitiveAndBoxedBooleans() throws Exception {
        // x 447 hits the switch, just left of the reset icon.
        t.click(447, t.row("Flag") + 10);
        assertTrue(saved("main").get("flag").getAsBoolean());
        t.click(447, t.row("Flag") + 10);
        assertFalse(saved("main").get("flag").getAsBoolean());

        t.click(447, t.row("Boxed") + 10);
        assertEquals(Boolean.TRUE, config.main.boxed);
        assertTrue(saved("main").get("boxed").getAsBoolean());
    }

    @Test
    void sliderFollowsTheMouseStaysInRangeAndSnapsToStep() throws Exception {
        int row = t.row("Stepped");
        t.click(390, row + 10);
        assertEquals(12.5f, config.main.stepped);
        t.drag(500, row + 10);
        assertEquals(20f, config.main.stepped);
        t.drag(300, row + 10);
        assertEquals(10f, config.main.stepped);
        t.drag(414, row + 10);
        assertEquals(15f, config.main.stepped);
        // After release, a further drag must not move the slider, and 15 must already be on disk.
        t.release(414, row + 10);
        t.drag(390, row + 10);
        assertEquals(15f, saved("main").get("stepped").getAsFloat());

        t.click(399.7, t.row("Whole") + 10);
        assertEquals(42, config.main.whole);
        assertEquals("42", saved("main").get("whole").toString());
    }

    @Test
    void textInputEditsWithKeysAndClipboardThenSaves() throws Exception {
        assertTrue(t.shows("empty..."));
        t.click(450, t.row("Text") + 10);
        // Trace: hello, two Lefts, then X gives helXlo. Home, then A gives AhelXlo; End and
        // Backspace give AhelXl; Home and Delete give helXl. Select-all, copy and cut leave the
        // field empty and helXl on the clipboard, so paste plus 123456 gives helXl123 at the
        // 8-character limit.
        t.type("hello");
        t.key(LEFT, 0);
        t.key(LEFT, 0);
        t.type("X");
        t.key(HOME, 0);
        t.type("A");
        t.key(END, 0);
        t.key(BACKSPACE, 0);
        t.key(HOME, 0);
        t.key(DELETE, 0);
        t.key('A', CTRL);
        t.key('C', CTRL);
        t.key('X', CTRL);
        assertEquals("helXl", Minecraft.getInstance().keyboardHandler.getClipboard());
        t.key('V', CTRL);
        t.type("123456");
        t.key(ENTER, 0);
        assertEquals("helXl123", saved("main").get("text").getAsString());

        t.click(450, t.row("Text") + 10);
        t.type("zz");
        // While a field is being edited, Escape discards the edit and is consumed, so the screen
        // stays open.
        t.key(ESCAPE, 0);
        assertEquals("helXl123", config.main.text);
        assertSame(t.screen, Minecraft.getInstance().screen);

        t.click(450, t.row("Text") + 10);
        t.key('A', CTRL);
        t.type("abc");
        // Clicking outside the focused field commits its text just as Enter would.
        t.click(200, 250);
        assertEquals("abc", saved("main").get("text").getAsString());

        // With no field focused, Escape reaches the base screen and closes it.
        t.key(ESCAPE, 0);
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void numberInputsAcceptOnlyTheirCharactersAndStoreTheFieldsType() throws Exception {
        assertTrue(t.shows("3"));
        assertTrue(t.shows("1.5"));
        // Only digits and a leading minus are accepted. For -1a-2, the a and the second minus are
        // dropped, giving -12.
        edit("Count", "-1a-2");
        assertEquals(-12, config.main.count);
        assertEquals(-12, saved("main").get("count").getAsInt());
        t.click(450, t.row("Count") + 10);
        // The pasted text is filtered the same way: the newline and x are dropped, appending 42 to
        // give -1242.
        t.paste("4\n2x");
        t.key(ENTER, 0);
        assertEquals(-1242, config.main.count);

        // The second dot, the x and a minus that is not leading are dropped, leaving 2.5.
        edit("Ratio", "2.5.x-");
        assertEquals(2.5f, config.main.ratio);
        assertEquals(2.5f, saved("main").get("ratio").getAsFloat());
    }

    @Test
    void invalidValuesAreMarkedWithTheirMessageByRegexAndMethod() {
        edit("Text", "ABC");
        // Rendering with the pointer over the row is what makes the validation message appear in
        // the frame.
        t.render(200, t.row("Text") + 10);
        assertTrue(t.shows("Lower case only"));
        edit("Text", "abc");
        t.render(200, t.row("Text") + 10);
        assertFalse(t.shows("Lower case only"));

        edit("Count", "7");
        t.render(200, t.row("Count") + 10);
        assertTrue(t.shows("Bad count"));
        edit("Count", "12");
        t.render(200, t.row("Count") + 10);
        assertTrue(t.shows("Bad count"));
        edit("Count", "5");
        t.render(200, t.row("Count") + 10);
        assertFalse(t.shows("Bad count"));
    }

    @Test
    void colorPickerFollowsGradientHueAlphaPaletteAndHex() throws Exception {
        t.select("More");
        int row = t.row("Color");
        // The picker panel opens 27 pixels below the row's top when the row is clicked at x 200.
        // The expected values show the effects: the gradient's bottom edge gives black and the
        // alpha bar's bottom gives alpha 0. A palette swatch replaces the whole color, alpha
        // included, as 0xFFFF4444 shows.
        int top = row + 27;
        t.click(200, row + 10);
        t.click(110, top + 100);
        assertEquals(0x80000000, config.more.color);
        t.click(273, top + 50);
        t.click(260, top);
        assertEquals(0x8000FFFF, config.more.color);
        t.click(110, top);
        t.drag(185, top);
        t.release(185, top);
        assertEquals(0x8080FFFF, config.more.color);
        t.click(293, top + 100);
        assertEquals(0x0080FFFF, config.more.color);
        t.click(313, top + 7);
        assertEquals(0xFFFF4444, config.more.color);

        t.click(420, row + 10);
        t.key('A', CTRL);
        // Eight hex digits set all four channels, so alpha becomes 0x12. The leading # is
        // accepted.
        t.paste("#12345678");
        t.key(ENTER, 0);
        assertEquals(0x12345678, saved("more").get("color").getAsInt());
        // Clicking the row again closes the picker, so the Opaque row is then found in the closed
        // layout.
        t.click(200, row + 10);

        row = t.row("Opaque");
        t.click(200, row + 10);
        t.click(260, row + 27);
        assertEquals(0xFF0080FF, config.more.opaque);
        assertTrue(t.shows("0080FF"));
        t.click(420, row + 10);
        t.key('A', CTRL);
        t.type("abcdef");
        t.key(ENTER, 0);
        assertEquals(0xFFABCDEF, saved("more").get("opaque").getAsInt());
    }

    @Test
    void dropdownSetsTheChosenEntryAndLongListsScroll() throws Exception {
        int row = t.row("Mode");
        assertTrue(t.shows("First Mode"));
        t.click(400, row + 10);
        assertTrue(t.shows("Second Mode"));
        // The list opens below the 21-high row with entries 19 high. So row + 21 + 19 + 9 is the
        // middle of the second entry; the entry shows Second Mode, from the enum name SECOND_MODE.
        t.click(400, row + 21 + 19 + 9);
        assertEquals("SECOND_MODE", saved("main").get("mode").getAsString());

        t.select("More");
        row = t.row("Server");
        t.click(400, row + 10);
        assertFalse(t.shows("o6"));
        // Scrolling down by one puts o6 in the fifth visible slot, which is why the click below
        // uses 4 * 19.
        t.scroll(400, row + 30, -1);
        assertTrue(t.shows("o6"));
        t.click(400, row + 21 + 4 * 19 + 9);
        assertEquals("o6", saved("more").get("server").getAsString());
    }

    @Test
    void multiSelectTogglesAddsCustomEntriesAndDeletesThemOnTheSecondClick() throws Exception {
        t.select("More");
        int list = t.row("Tags") + 18;
        t.click(400, list - 8);
        // The second entry, b, is toggled on, then the first, a, is toggled off, leaving only b.
        t.click(400, list + 19 + 9);
        t.click(400, list + 9);
        assertEquals(List.of("b"), config.more.tags);

        t.click(400, list + 2 * 19 + 9);
        t.type("Cu");
        // The pasted newline is dropped, so Cu, s and t join into Cust.
        t.paste("s\nt");
        t.key(ENTER, 0);
        assertEquals(List.of("b", "Cust"), config.more.tags);
        assertEquals(List.of("Cust"), config.more.custom);

        // At x 442 on a custom entry, the first click leaves the entry in place and the second
        // removes it from both tags and custom.
        t.click(442, list + 2 * 19 + 9);
        assertEquals(List.of("b", "Cust"), config.more.tags);
        t.click(442, list + 2 * 19 + 9);
        assertFalse(t.shows("Cust"));
        JsonObject more = saved("more");
        assertEquals("[\"b\"]", more.get("tags").toString());
        assertEquals("[]", more.get("custom").toString());
    }

    @Test
    void buttonRunsItsAction() {
        int before = runs;
        t.click(437, t.row("Run") + 10);
        assertEquals(before + 1, runs);
    }

    @Test
    void groupCollapsesAndExpandsAndItsWidgetsWorkInside() throws Exception {
        t.select("More");
        assertFalse(t.shows("Inner"));
        t.click(200, t.row("Box") + 10);
        t.click(447, t.row("Inner") + 10);
        // Options inside the group are saved as a nested box object within the category.
        assertTrue(saved("more").getAsJsonObject("box").get("inner").getAsBoolean());
        t.click(450, t.row("Note") + 10);
        t.type("hi");
        t.key(ENTER, 0);
        assertEquals("hi", saved("more").getAsJsonObject("box").get("note").getAsString());

        t.click(200, t.row("Box") + 10);
        assertFalse(t.shows("Inner"));
    }

    @Test
    void resetIconRestoresTheDefaultOnlyWhenChanged() throws Exception {
        int row = t.row("Flag");
        // The click reports unhandled while the value still equals its default.
        assertFalse(t.click(466, row + 10));
        t.click(447, row + 10);
        assertTrue(config.main.flag);
        assertTrue(t.click(466, row + 10));
        assertFalse(config.main.flag);
        assertFalse(saved("main").get("flag").getAsBoolean());

        edit("Text", "abc");
        row = t.row("Text");
        t.click(450, row + 10);
        t.type("zz");
        // Reset wins over the pending edit: after the field loses focus, the default empty string
        // is saved, not abczz.
        t.click(466, row + 10);
        t.click(200, 250);
        assertEquals("", saved("main").get("text").getAsString());
    }
}
