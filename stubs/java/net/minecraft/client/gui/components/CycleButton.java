// Stand-in for Minecraft's CycleButton: a button that steps through its values on each press and
// reports the new value.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final List<T> values;
    private final Function<T, Component> toText;
    private final OnValueChange<T> onValueChange;
    private int index;

    private CycleButton(int x, int y, int w, int h, List<T> values, int index,
                        Function<T, Component> toText, OnValueChange<T> onValueChange) {
        super(x, y, w, h, Component.empty());
        this.values = values;
        this.index = index;
        this.toText = toText;
        this.onValueChange = onValueChange;
        updateMessage();
    }

    public static Builder<Boolean> onOffBuilder(boolean initial) {
        return new Builder<>(v -> Component.literal(v ? "ON" : "OFF"), List.of(Boolean.TRUE, Boolean.FALSE), initial);
    }

    public T getValue() {
        return values.get(index);
    }

    /** Shows the value only (every caller asks for displayOnlyValue). */
    private void updateMessage() {
        setMessage(toText.apply(getValue()));
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Each press only steps forward; Minecraft also steps backward on a shift-click and when
        // scrolled.
        index = (index + 1) % values.size();
        updateMessage();
        onValueChange.onValueChange(this, getValue());
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> toText;
        private final List<T> values;
        private final T initial;

        private Builder(Function<T, Component> toText, List<T> values, T initial) {
            this.toText = toText;
            this.values = values;
            this.initial = initial;
        }

        public Builder<T> displayOnlyValue() {
            return this;
        }

        /**
         * The name argument is ignored, so the label is always the value alone, whether or not
         * displayOnlyValue was called.
         */
        public CycleButton<T> create(int x, int y, int w, int h, Component name, OnValueChange<T> onValueChange) {
            int index = Math.max(0, values.indexOf(initial));
            return new CycleButton<>(x, y, w, h, values, index, toText, onValueChange);
        }
    }
}
