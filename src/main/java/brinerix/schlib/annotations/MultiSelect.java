package brinerix.schlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Renders a field as a multi-select dropdown with checkboxes.
 * The field must be of type {@link java.util.List<String>}.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MultiSelect {
    /**
     * The list of predefined options to show in the multi-select dropdown.
     */
    String[] options();

    /**
     * Whether to allow adding custom entries beyond the predefined options.
     * If true, a TextInput field must be specified via {@link #customEntriesField()}.
     */
    boolean allowCustom() default false;

    /**
     * The name of the TextInput field to use for adding custom entries.
     * Only used if allowCustom is true.
     * The TextInput field will be rendered in the expanded multi-select area.
     */
    String customEntriesField() default "";
}
