// Stand-in for Blaze3D's RenderPipeline: a pipeline; nothing is rasterised here.
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
}
