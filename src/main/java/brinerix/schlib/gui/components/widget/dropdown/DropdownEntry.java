/*
 * Pairs a value with the text a dropdown shows for it, built through a builder that takes both
 * together. The enabled flag is fixed at true for every entry.
 */
package brinerix.schlib.gui.components.widget.dropdown;

import net.minecraft.network.chat.Component;

public class DropdownEntry<T> {
    private final T value;
    private final Component displayText;
    private final boolean enabled = true;

    protected DropdownEntry(Builder<T> builder) {
        this.value = builder.value;
        this.displayText = builder.displayText;
    }

    public T getValue() {
        return value;
    }

    public Component getDisplayText() {
        return displayText;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public static class Builder<T> {
        private final T value;
        private final Component displayText;

        /**
         * Both fields are required up front, so an entry cannot be built without a value and its
         * display text.
         */
        public Builder(T value, Component displayText) {
            this.value = value;
            this.displayText = displayText;
        }

        public DropdownEntry<T> build() {
            return new DropdownEntry<>(this);
        }
    }
}
