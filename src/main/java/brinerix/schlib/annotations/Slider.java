package brinerix.schlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Renders a numeric field as a slider.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Slider {
    /**
     * The smallest value.
     */
    float min();

    /**
     * The largest value.
     */
    float max();

    /**
     * The step values snap to. 0 or less means no fixed step.
     */
    float step() default 0;
}
