// Stand-in for Minecraft's FormattedCharSequence: one laid-out line of text (here its plain string).
package net.minecraft.util;

public interface FormattedCharSequence {
    String getString();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
