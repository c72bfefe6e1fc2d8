package brinerix.schlib.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Renders a field as a text input.
 * Supports String, Integer, and Float types.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TextInput {
    /**
     * Placeholder text shown when empty.
     */
    String placeholder() default "";

    /**
     * Maximum length of the input.
     */
    int maxLength() default 0;

    /**
     * Input type constraint.
     */
    InputType type() default InputType.TEXT;

    /**
     * Value of type(); TEXT applies when none is given, and the annotation allows String, Integer
     * and Float fields.
     */
    enum InputType {
        /** Any text */
        TEXT,
        /** Integer numbers only */
        INTEGER,
        /** Decimal numbers */
        FLOAT
    }
}
