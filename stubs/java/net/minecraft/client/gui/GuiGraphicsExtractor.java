// Stand-in for Minecraft's GuiGraphicsExtractor: records every fill, text and blit of a GUI frame
// (with its on-screen position after the pose) instead of drawing it.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    /**
     * One recorded draw. kind: fill, gradient, outline, text, blit. screenX/Y: where (x1, y1)
     * lands after the pose.
     */
    public record Drawn(String kind, int y1, int x2, int y2, int color, String text,
                        Identifier texture, float v, float screenX, float screenY) {
    }

    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    private void record(String kind, int x1, int y1, int x2, int y2, int color, String text,
                        Identifier texture, float v) {
        Vector2f at = pose.transformPosition(x1, y1, new Vector2f());
        drawn.add(new Drawn(kind, y1, x2, y2, color, text, texture, v, at.x, at.y));
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        record("fill", Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), argb, null, null, 0);
    }

    /**
     * Only colorTop is kept in the record; colorBottom is ignored, so the gradient itself is not
     * recorded.
     */
    public void fillGradient(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        record("gradient", x1, y1, x2, y2, colorTop, null, null, 0);
    }

    public void outline(int x, int y, int w, int h, int argb) {
        record("outline", x, y, x + w, y + h, argb, null, null, 0);
    }

    /**
     * The shadow flag is ignored here, so text with and without a shadow records the same way.
     */
    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        String s = text.getString();
        record("text", x, y, x + font.width(s), y + font.lineHeight, argb, s, null, 0);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        String s = text.getString();
        record("text", x, y, x + font.width(s), y + font.lineHeight, argb, s, null, 0);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int argb) {
        text(font, text, centerX - font.width(text) / 2, y, argb, true);
    }

    /**
     * Only v is kept; u, texWidth and texHeight are ignored, so the texture region is not
     * recorded.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
                     int texWidth, int texHeight) {
        record("blit", x, y, x + w, y + h, -1, null, texture, v);
    }

    /**
     * Empty here: nothing is clipped, so draws outside the rectangle are still recorded, whereas
     * Minecraft cuts them off.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }

    // What was drawn, for tests.
    public List<Drawn> drawn(String kind) {
        return drawn.stream().filter(d -> d.kind().equals(kind)).toList();
    }

    public List<String> texts() {
        return drawn("text").stream().map(Drawn::text).toList();
    }

    public List<Drawn> blits(Identifier texture) {
        return drawn("blit").stream().filter(d -> texture.equals(d.texture())).toList();
    }
}
