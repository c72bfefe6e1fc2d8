package brinerix.schlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines validation rules for a field.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Validate {
    /**
     * A regex pattern the field value must match.
     */
    String regex() default "";

    /**
     * Name of a method in the config class to call for custom validation.
     * The method must take a single argument of the field type and return a String.
     * Return null or an empty string if the value is valid.
     * Return an error message if the value is invalid.
     */
    String method() default "";

    /**
     * Error message to show when validation fails.
     */
    String message() default "Invalid value";
}
