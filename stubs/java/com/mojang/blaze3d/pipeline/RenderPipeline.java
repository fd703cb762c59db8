// Stand-in for Blaze3D's RenderPipeline: a named pipeline; nothing is rasterised here.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
    @Override
    public String toString() {
        return name;
    }
}
