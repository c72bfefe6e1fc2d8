// The example's client mod: one sample config in the shape of ManagedConfig's javadoc, using each annotation.
import java.util.ArrayList;
import java.util.List;

import brinerix.schlib.annotations.Button;
import brinerix.schlib.annotations.Category;
import brinerix.schlib.annotations.ColorPicker;
import brinerix.schlib.annotations.ConfigOption;
import brinerix.schlib.annotations.Dropdown;
import brinerix.schlib.annotations.Group;
import brinerix.schlib.annotations.MultiSelect;
import brinerix.schlib.annotations.Slider;
import brinerix.schlib.annotations.SubCategory;
import brinerix.schlib.annotations.Switch;
import brinerix.schlib.annotations.TextInput;
import brinerix.schlib.annotations.Validate;
import brinerix.schlib.annotations.VisibleIf;
import brinerix.schlib.config.ManagedConfig;

/**
 * The example's config: a General category with an Advanced subcategory, and a Visuals category
 * with a HUD group.
 */
public class ExampleConfig extends ManagedConfig {
    public enum Mode { SAFE, FAST_AND_LOOSE }

    public GeneralCategory general = new GeneralCategory();
    public VisualsCategory visuals = new VisualsCategory();

    public ExampleConfig() {
        super("examplemod");
    }

    @Category(name = "General")
    public class GeneralCategory {
        @ConfigOption(name = "Enabled", description = "Turns the mod on or off")
        @Switch
        public boolean enabled = true;

        @ConfigOption(name = "Speed", searchTags = {"fast"})
        @Slider(min = 0, max = 10, step = 0.5f)
        public float speed = 5f;

        @ConfigOption(name = "Nickname", description = "Shown above your head")
        @TextInput(placeholder = "Your name", maxLength = 16)
        @Validate(regex = "[A-Za-z]*", message = "Letters only")
        public String nickname = "Steve";

        @ConfigOption(name = "Max Count")
        @TextInput(type = TextInput.InputType.INTEGER)
        @Validate(method = "checkCount", message = "Must be 1 to 64")
        public int maxCount = 16;

        @ConfigOption(name = "Mode")
        @Dropdown
        public Mode mode = Mode.SAFE;

        @ConfigOption(name = "Say Hello")
        @Button
        public transient Runnable sayHello = () -> System.out.println("Hello from the example's button!");

        public AdvancedSubCategory advanced = new AdvancedSubCategory();

        /**
         * Returns null when the value is valid and text otherwise, so 1 and 64 pass and 0 and 65
         * fail.
         */
        String checkCount(int value) {
            return value >= 1 && value <= 64 ? null : "out of range";
        }

        @SubCategory(name = "Advanced")
        @VisibleIf(field = "enabled")
        public class AdvancedSubCategory {
            @ConfigOption(name = "Server")
            @Dropdown(options = {"Lobby", "Survival", "Creative"})
            public String server = "Lobby";

            @ConfigOption(name = "Tags", description = "Pick or add tags")
            @MultiSelect(options = {"pvp", "build", "farm"}, allowCustom = true, customEntriesField = "customTags")
            public List<String> tags = new ArrayList<>(List.of("pvp"));

            public List<String> customTags = new ArrayList<>();
        }
    }

    @Category(name = "Visuals", searchTags = {"look"})
    public class VisualsCategory {
        public HudGroup hud = new HudGroup();

        @Group(name = "HUD", description = "On-screen display")
        public class HudGroup {
            @ConfigOption(name = "Show HUD")
            public boolean showHud = true;

            @ConfigOption(name = "HUD Color")
            @ColorPicker(allowAlpha = false)
            @VisibleIf(field = "showHud")
            public int hudColor = 0xFF4493F8;

            @ConfigOption(name = "Scale")
            public int scale = 50;
        }
    }
}
