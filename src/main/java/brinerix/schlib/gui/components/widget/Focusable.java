package brinerix.schlib.gui.components.widget;

/**
 * A widget that can hold keyboard focus. The screen sends keys and typed characters to the focused widget
 * and unfocuses it on a click elsewhere.
 */
public interface Focusable {
    /**
     * Group answers true when any of its children holds focus, so nested groups report focus
     * upward.
     */
    boolean isFocused();

    void unfocus();

    /** A typed character, sent while focused; true when it was taken. */
    default boolean charTyped(char chr, int modifiers) {
        // The default takes nothing, so a widget that only uses keys need not override it.
        return false;
    }
}
