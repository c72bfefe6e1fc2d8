package brinerix.schlib.gui.components.widget;

/**
 * A widget that can hold keyboard focus. The screen sends keys to the focused widget
 * and unfocuses it on a click elsewhere.
 */
public interface Focusable {
    boolean isFocused();

    void unfocus();
}
