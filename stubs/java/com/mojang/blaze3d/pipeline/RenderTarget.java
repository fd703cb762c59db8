// Stand-in for Blaze3D's RenderTarget: a framebuffer (no pixels are kept).
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
}
