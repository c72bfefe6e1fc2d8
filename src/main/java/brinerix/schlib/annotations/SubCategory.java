package brinerix.schlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines a sub-category within a main category.
 * Can be applied to a nested class or a field of that class type.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface SubCategory {
    /**
     * The display name of the sub-category.
     */
    String name();

    /**
     * Optional description shown in the category header.
     */
    String description() default "";

    /**
     * The parent category this subcategory belongs to.
     * Should match the name of a @Category.
     */
    String parent() default "";

    /**
     * Optional search tags for filtering.
     */
    String[] searchTags() default {};
}
