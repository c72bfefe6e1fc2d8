package brinerix.schlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Groups options under a collapsible header.
 * Can be applied to a nested class or a field of that class type.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Group {
    /**
     * The display name of the group.
     */
    String name();

    /**
     * Optional description shown when hovering the group header.
     */
    String description() default "";

    /**
     * Whether the group starts expanded.
     */
    boolean expanded() default true;
}
