// Stand-in for Minecraft's GuiGraphicsExtractor: records every fill, text and blit of a GUI frame
// (with its on-screen position after the pose, and the active scissor) instead of drawing it.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    /**
     * One recorded draw. kind: fill, gradient, outline, text, blit, blur. screenX/Y: where (x1, y1)
     * lands after the pose; scale: the pose's x scale; scissor: {x1,y1,x2,y2} or null.
     */
    public record Drawn(String kind, int x1, int y1, int x2, int y2, int color, int color2, String text,
                        Identifier texture, float u, float v, float screenX, float screenY, float scale,
                        int[] scissor) {
        /** False when a scissor is active and the draw lies wholly outside it. */
        public boolean insideScissor() {
            return scissor == null || (screenX < scissor[2] && screenY < scissor[3]
                    && screenX + (x2 - x1) * scale > scissor[0] && screenY + (y2 - y1) * scale > scissor[1]);
        }
    }

    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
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

    private void record(String kind, int x1, int y1, int x2, int y2, int color, int color2, String text,
                        Identifier texture, float u, float v) {
        Vector2f at = pose.transformPosition(x1, y1, new Vector2f());
        float scale = (float) Math.hypot(pose.m00(), pose.m01());
        drawn.add(new Drawn(kind, x1, y1, x2, y2, color, color2, text, texture, u, v, at.x, at.y, scale,
                scissors.peek()));
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        record("fill", Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), argb, argb, null, null, 0, 0);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        record("gradient", x1, y1, x2, y2, colorTop, colorBottom, null, null, 0, 0);
    }

    public void outline(int x, int y, int w, int h, int argb) {
        record("outline", x, y, x + w, y + h, argb, argb, null, null, 0, 0);
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        String s = text.getString();
        record("text", x, y, x + font.width(s), y + font.lineHeight, argb, shadow ? 1 : 0, s, null, 0, 0);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        String s = text.getString();
        record("text", x, y, x + font.width(s), y + font.lineHeight, argb, shadow ? 1 : 0, s, null, 0, 0);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int argb) {
        text(font, text, centerX - font.width(text) / 2, y, argb, true);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
                     int texWidth, int texHeight) {
        record("blit", x, y, x + w, y + h, -1, -1, pipeline.name(), texture, u, v);
    }

    public void blurBeforeThisStratum() {
        record("blur", 0, 0, width, height, 0, 0, null, null, 0, 0);
    }

    /** Scissor rectangles nest: each is clipped to the one outside it. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        int[] rect = {(int) a.x, (int) a.y, (int) b.x, (int) b.y};
        int[] outer = scissors.peek();
        if (outer != null) {
            rect = new int[] {Math.max(rect[0], outer[0]), Math.max(rect[1], outer[1]),
                    Math.min(rect[2], outer[2]), Math.min(rect[3], outer[3])};
        }
        scissors.push(rect);
    }

    public void disableScissor() {
        scissors.pop();
    }

    // What was drawn, for tests.
    public List<Drawn> drawn() {
        return List.copyOf(drawn);
    }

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
