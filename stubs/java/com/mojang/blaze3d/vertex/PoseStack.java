// Stand-in for Blaze3D's PoseStack: only passed along; nothing is transformed or drawn here.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
