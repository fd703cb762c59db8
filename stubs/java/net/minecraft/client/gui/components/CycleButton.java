// Stand-in for Minecraft's CycleButton: a button that steps through its values on each press and
// reports the new value.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> toText;
    private final boolean onlyValue;
    private final OnValueChange<T> onValueChange;
    private int index;

    private CycleButton(int x, int y, int w, int h, Component name, List<T> values, int index,
                        Function<T, Component> toText, boolean onlyValue, OnValueChange<T> onValueChange) {
        super(x, y, w, h, Component.empty());
        this.name = name;
        this.values = values;
        this.index = index;
        this.toText = toText;
        this.onlyValue = onlyValue;
        this.onValueChange = onValueChange;
        updateMessage();
    }

    public static Builder<Boolean> onOffBuilder(boolean initial) {
        return new Builder<Boolean>(v -> Component.literal(v ? "ON" : "OFF"))
                .withValues(List.of(Boolean.TRUE, Boolean.FALSE)).withInitialValue(initial);
    }

    public T getValue() {
        return values.get(index);
    }

    public void setValue(T value) {
        index = Math.max(0, values.indexOf(value));
        updateMessage();
    }

    private void updateMessage() {
        Component value = toText.apply(getValue());
        setMessage(onlyValue ? value : Component.literal(name.getString() + ": " + value.getString()));
    }

    public void onPress() {
        index = (index + 1) % values.size();
        updateMessage();
        onValueChange.onValueChange(this, getValue());
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (isActive() && isFocused() && (keyCode == 257 || keyCode == 32 || keyCode == 335)) {
            onPress();
            return true;
        }
        return false;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBox(graphics);
        var font = Minecraft.getInstance().font;
        graphics.text(font, getMessage(), x + (width - font.width(getMessage())) / 2, y + (height - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> toText;
        private List<T> values = List.of();
        private T initial;
        private boolean onlyValue;

        public Builder(Function<T, Component> toText) {
            this.toText = toText;
        }

        public Builder<T> withValues(List<T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        public Builder<T> withInitialValue(T initial) {
            this.initial = initial;
            return this;
        }

        public Builder<T> displayOnlyValue() {
            this.onlyValue = true;
            return this;
        }

        public CycleButton<T> create(int x, int y, int w, int h, Component name, OnValueChange<T> onValueChange) {
            int index = Math.max(0, values.indexOf(initial));
            return new CycleButton<>(x, y, w, h, name, values, index, toText, onlyValue, onValueChange);
        }
    }
}
