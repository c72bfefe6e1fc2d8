package brinerix.schlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Renders a field as a dropdown.
 * The field can be a String or an Enum.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Dropdown {
    /**
     * List of options to show in the dropdown.
     * If empty and the field is an Enum, the enum constants will be used.
     */
    String[] options() default {};
}
