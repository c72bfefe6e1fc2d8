package brinerix.schlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a config option shown in the config screen.
 * The widget is chosen by the field's other annotations, or by its type.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigOption {
    /**
     * The display name of the option.
     */
    String name();

    /**
     * Optional description shown when hovering the option.
     */
    String description() default "";

    /**
     * The category the option belongs to, for configs without nested category classes.
     */
    String category() default "";

    /**
     * Optional search tags for filtering.
     */
    String[] searchTags() default {};
}
