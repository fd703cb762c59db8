// Stand-in for Minecraft's MutableComponent: literal text with formatting, a colour and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<ChatFormatting> formatting = new ArrayList<>();
    private final List<Component> siblings = new ArrayList<>();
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

    public MutableComponent append(Component part) {
        siblings.add(part);
        return this;
    }

    public MutableComponent append(String part) {
        return append(Component.literal(part));
    }

    public List<ChatFormatting> getFormatting() {
        return Collections.unmodifiableList(formatting);
    }

    /** The colour set by withColor or a colour format, or null. */
    public Integer getColor() {
        return color;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        for (Component part : siblings) out.append(part.getString());
        return out.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text);
        c.formatting.addAll(formatting);
        c.siblings.addAll(siblings);
        c.color = color;
        return c;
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
        return getString();
    }
}
