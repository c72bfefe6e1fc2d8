package brinerix.schlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Groups options under a collapsible header.
 * Applied to a nested class, it groups that class's options; applied to a field in a config
 * without nested category classes, it groups the options that follow it.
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
