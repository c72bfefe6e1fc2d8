package brinerix.schlib.gui.components.widget.dropdown;

import java.util.ArrayList;
import java.util.List;

import brinerix.schlib.gui.components.widget.Widget;

/**
 * Base class for dropdowns: a list of entries that opens below the widget's row.
 *
 * @param <T> The value type
 */
public abstract class Dropdown<T> extends Widget {
    protected final List<DropdownEntry<T>> entries;
    /**
     * Dropdowns start closed and scrolled to the first entry.
     */
    protected boolean expanded = false;
    protected int scrollOffset = 0;

    protected Dropdown(Builder<?, T> builder) {
        super(builder);
        // Copied, so entries added to the builder after build() do not reach this dropdown.
        this.entries = new ArrayList<>(builder.entries);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * B is the concrete builder type, so addEntry returns it and subclass setters can follow in
     * the same chain.
     */
    public abstract static class Builder<B extends Builder<B, T>, T> extends Widget.Builder<B> {
        protected final List<DropdownEntry<T>> entries = new ArrayList<>();

        public B addEntry(DropdownEntry<T> entry) {
            entries.add(entry);
            return self();
        }
    }
}
