// Stand-in for Blaze3D's RenderTarget: a framebuffer of a given size (no pixels are kept).
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
