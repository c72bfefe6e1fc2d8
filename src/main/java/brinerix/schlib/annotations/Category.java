package brinerix.schlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines a main category in the config screen.
 * Can be applied to a nested class or a field of that class type.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Category {
    /**
     * The display name of the category.
     */
    String name();

    /**
     * Optional description shown in the category header.
     */
    String description() default "";

    /**
     * Optional search tags for filtering.
     */
    String[] searchTags() default {};
}
