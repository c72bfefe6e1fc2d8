package brinerix.schlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes a field or category visible only when another field has a specific value.
 * Can be applied to both fields and categories/subcategories.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface VisibleIf {
    /**
     * Name of the field to check.
     */
    String field();

    /**
     * Value to compare against.
     * For boolean fields, use "true" or "false".
     * For numbers and Strings, use the string representation.
     */
    String value() default "";

    /**
     * If true, the condition is negated (visible when NOT equal to value).
     */
    boolean negate() default false;
}
