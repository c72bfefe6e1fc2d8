/*
 * Tests the screen built from a ManagedConfig by driving it through ScreenTester and checking the
 * text drawn in the last frame. Cfg covers nested category, subcategory and group classes,
 * VisibleIf rules and a category long enough to scroll. Flat covers the layout built from marker
 * fields. labels reads one column of drawn text, and each column is one level: x 10 holds sidebar
 * categories, 19 subcategories, 110 option labels and 116 options inside a group.
 */
package brinerix.schlib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import brinerix.schlib.annotations.Category;
import brinerix.schlib.annotations.ConfigOption;
import brinerix.schlib.annotations.Dropdown;
import brinerix.schlib.annotations.Group;
import brinerix.schlib.annotations.SubCategory;
import brinerix.schlib.annotations.VisibleIf;
import brinerix.schlib.config.ManagedConfig;

class ScreenTest {
    @TempDir
    Path dir;

    static class Cfg extends ManagedConfig {
        boolean showHidden;
        First first = new First();
        Second second = new Second();
        Hidden hidden = new Hidden();

        Cfg(Path dir) {
            super("test", ScreenTester.file(dir));
        }

        @Category(name = "First", searchTags = {"alpha"})
        class First {
            @ConfigOption(name = "Toggle", description = "Turns it on")
            boolean toggle = true;

            @ConfigOption(name = "Mode")
            @Dropdown(options = {"x", "y"})
            String mode = "x";

            @ConfigOption(name = "Shown If Y")
            @VisibleIf(field = "mode", value = "y")
            boolean ifY;

            @ConfigOption(name = "Hidden If Y")
            @VisibleIf(field = "mode", value = "y", negate = true)
            boolean ifNotY;

            @ConfigOption(name = "Shown If Toggle")
            @VisibleIf(field = "toggle")
            boolean ifToggle;

            Sub sub = new Sub();
            Box box = new Box();

            @SubCategory(name = "Sub", searchTags = {"beta"})
            @VisibleIf(field = "toggle")
            class Sub {
                @ConfigOption(name = "Sub Option")
                boolean option;
            }

            @Group(name = "Box")
            @VisibleIf(field = "toggle", negate = true)
            class Box {
                @ConfigOption(name = "Box Option", searchTags = {"gamma"})
                boolean option;
            }
        }

        @Category(name = "Second")
        class Second {
            @ConfigOption(name = "S01") boolean s01;
            @ConfigOption(name = "S02") boolean s02;
            @ConfigOption(name = "S03") boolean s03;
            @ConfigOption(name = "S04") boolean s04;
            @ConfigOption(name = "S05") boolean s05;
            @ConfigOption(name = "S06") boolean s06;
            @ConfigOption(name = "S07") boolean s07;
            @ConfigOption(name = "S08") boolean s08;
            @ConfigOption(name = "S09") boolean s09;
            @ConfigOption(name = "S10") boolean s10;
            @ConfigOption(name = "S11") boolean s11;
            @ConfigOption(name = "S12") boolean s12;
            @ConfigOption(name = "S13") boolean s13;
        }

        @Category(name = "Hidden")
        @VisibleIf(field = "showHidden")
        class Hidden {
            @ConfigOption(name = "Hidden Option")
            boolean option;
        }
    }

    /** The flat layout: marker fields and options in declaration order. */
    static class Flat extends ManagedConfig {
        @Category(name = "Alpha") transient boolean alpha;
        @ConfigOption(name = "A1") boolean a1;
        @SubCategory(name = "Alpha Sub", parent = "Alpha") transient boolean alphaSub;
        @ConfigOption(name = "S1") boolean s1;
        @Group(name = "Grp") transient boolean grp;
        @ConfigOption(name = "G1") boolean g1;
        @ConfigOption(name = "Elsewhere", category = "Beta") boolean elsewhere;
        @ConfigOption(name = "S2") boolean s2;

        Flat(Path dir) {
            super("test", ScreenTester.file(dir));
        }
    }

    static List<String> labels(ScreenTester t, int x) {
        // Only text below y 24 is kept, which leaves out the top rows where the title is drawn.
        return t.frame.stream().filter(text -> text.x() == x && text.y() > 24).map(DrawnText::text).toList();
    }

    @Test
    void nestedClassesGiveTitleSidebarAndTheSelectedCategorysWidgets() {
        ScreenTester t = new ScreenTester(new Cfg(dir).load());
        assertTrue(t.shows("Test Screen"));
        // Hidden is left out because showHidden is false. Sub appears under First at x 19 because
        // toggle starts true.
        assertEquals(List.of("First", "Second"), labels(t, 10));
        assertEquals(List.of("Sub"), labels(t, 19));
        // Mode starts as x, so Shown If Y is hidden and Hidden If Y is shown. Shown If Toggle
        // gives no value and follows the boolean toggle, while Box is hidden by its negated rule.
        assertEquals(List.of("Toggle", "Mode", "Hidden If Y", "Shown If Toggle"), labels(t, 110));
    }

    @Test
    void flatLayoutGroupsFieldsUnderTheirCategorySubcategoryAndGroupMarkers() throws Exception {
        Flat config = (Flat) new Flat(dir).load();
        ScreenTester t = new ScreenTester(config);
        assertEquals(List.of("Alpha", "Beta"), labels(t, 10));
        assertEquals(List.of("Alpha Sub"), labels(t, 19));
        // Only A1 sits directly under Alpha, because the fields after the Alpha Sub marker belong
        // to that subcategory.
        assertEquals(List.of("A1"), labels(t, 110));

        t.select("Alpha Sub");
        // G1 is drawn at 116, which is 110 plus the group's 6-pixel indent. S2 is expected back at
        // the subcategory level, and Elsewhere moves to Beta through its category attribute.
        assertEquals(List.of("S1", "Grp", "S2"), labels(t, 110));
        assertEquals(List.of("G1"), labels(t, 116));
        t.click(447, t.row("G1") + 10);
        // The field inside the group is saved under its own top-level key, g1.
        assertTrue(ScreenTester.saved(config).get("g1").getAsBoolean());

        t.select("Beta");
        assertEquals(List.of("Elsewhere"), labels(t, 110));
    }

    @Test
    void sidebarSelectsCategoriesAndTheWheelScrollsALongList() {
        ScreenTester t = new ScreenTester(new Cfg(dir).load());
        t.select("Sub");
        assertEquals(List.of("Sub Option"), labels(t, 110));

        t.select("Second");
        int top = t.row("S01");
        t.scroll(300, 100, -1);
        // One wheel notch down moves the list by 20 pixels.
        assertEquals(top - 20, t.row("S01"));
        t.scroll(300, 100, -10);
        // Scrolling past the end is clamped, so the last 21-pixel row ends at y 270.
        assertEquals(270, t.row("S13") + 21);
        t.scroll(300, 100, 10);
        assertEquals(top, t.row("S01"));

        t.scroll(300, 100, -10);
        // The click at (400, 12) is expected to focus the search field. Typing a query returns the
        // list to its top, so Toggle appears where S01 was before scrolling.
        t.click(400, 12);
        t.type("toggle");
        assertEquals(top, t.row("Toggle"));
    }

    @Test
    void searchShowsMatchingWidgetsOfEveryCategoryUntilASubcategoryIsClicked() {
        ScreenTester t = new ScreenTester(new Cfg(dir).load());
        t.click(400, 12);
        t.type("TURNS");
        // Matching ignores case and includes descriptions, so TURNS finds Toggle through "Turns it
        // on".
        assertEquals(List.of("Toggle"), labels(t, 110));
        t.key(259, 0);
        t.key(259, 0);
        t.key(259, 0);
        t.key(259, 0);
        t.key(259, 0);
        t.type("beta");
        // After the five key presses, beta matches only the search tag of the Sub subcategory, and
        // the list shows its option.
        assertEquals(List.of("Sub Option"), labels(t, 110));
        t.key(259, 0);
        t.key(259, 0);
        t.key(259, 0);
        t.key(259, 0);
        t.type("s1");
        // s1 matches S10 to S13 by name but not S01, whose name does not contain s1.
        assertEquals(List.of("S10", "S11", "S12", "S13"), labels(t, 110));

        t.select("Sub");
        // Choosing a subcategory clears the query, so the placeholder is drawn again.
        assertTrue(t.shows("Search..."));
        assertEquals(List.of("Sub Option"), labels(t, 110));
    }

    @Test
    void visibleIfFollowsTheOtherFieldWithValueNegateAndEmptyValue() {
        Cfg config = (Cfg) new Cfg(dir).load();
        ScreenTester t = new ScreenTester(config);
        int mode = t.row("Mode");
        t.click(400, mode + 10);
        // The second click lands below the open Mode row, 21 + 19 + 9 pixels from the row's top,
        // on the y entry, as the next assert confirms.
        t.click(400, mode + 21 + 19 + 9);
        assertEquals(List.of("Toggle", "Mode", "Shown If Y", "Shown If Toggle"), labels(t, 110));

        t.click(447, t.row("Toggle") + 10);
        // Turning toggle off hides Shown If Toggle and the Sub subcategory and shows the Box group
        // through its negated rule.
        assertEquals(List.of("Toggle", "Mode", "Shown If Y", "Box"), labels(t, 110));
        assertFalse(t.shows("Sub"));

        t.click(447, t.row("Toggle") + 10);
        t.select("Sub");
        t.click(400, 12);
        t.type("turns");
        // Turns toggle off from inside the search results while Sub is the selected subcategory.
        t.click(447, t.row("Toggle") + 10);
        t.click(400, 12);
        for (int i = 0; i < 5; i++) {
            t.key(259, 0);
        }
        // With the query removed, the list is expected to be First's, because Sub is now hidden.
        assertEquals(List.of("Toggle", "Mode", "Shown If Y", "Box"), labels(t, 110));

        config.showHidden = true;
        // A category's VisibleIf rule is read when a new screen is built from the changed config.
        assertTrue(new ScreenTester(config).shows("Hidden"));
    }
}
