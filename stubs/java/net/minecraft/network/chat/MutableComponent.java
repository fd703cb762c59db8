// Stand-in for Minecraft's MutableComponent: literal text with formatting and a colour.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<ChatFormatting> formatting = new ArrayList<>();
    private Integer color;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) {
            formatting.add(f);
            if (f.isColor()) color = f.getColor();
        }
        return this;
    }

    public MutableComponent withColor(int rgb) {
        color = rgb;
        return this;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && m.getString().equals(getString()) && m.formatting.equals(formatting) && java.util.Objects.equals(m.color, color);
    }

    @Override
    public int hashCode() {
        return getString().hashCode();
    }

    @Override
    public String toString() {
        // Gives only the plain text, unlike Minecraft, whose toString shows the component's
        // contents and style.
        return getString();
    }
}
