// Stand-in for Minecraft's ChatFormatting: the § formatting codes, with RGB for the colours.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED('4', 0xAA0000), GOLD('6', 0xFFAA00), DARK_GRAY('8', 0x555555), OBFUSCATED('k', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    public boolean isColor() {
        return color != null;
    }

    public Integer getColor() {
        return color;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
