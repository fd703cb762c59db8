// Stand-in for Blaze3D's PoseStack: a stack of translations and scales (rotation is not tracked).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>();
    private double[] top = {0, 0, 0, 1};

    public void pushPose() {
        stack.push(top.clone());
    }

    public void popPose() {
        top = stack.pop();
    }

    public void translate(double x, double y, double z) {
        top[0] += x * top[3];
        top[1] += y * top[3];
        top[2] += z * top[3];
    }

    public void scale(float s) {
        top[3] *= s;
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    /** Current translation {x, y, z}. */
    public double[] translation() {
        return new double[] {top[0], top[1], top[2]};
    }
}
