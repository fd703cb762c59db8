// Stand-in for Minecraft's Mth: the small math helpers the mod and stand-ins use.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float DEG_TO_RAD = PI / 180.0F;
    public static final float RAD_TO_DEG = 180.0F / PI;

    /**
     * Exact Math.sin here; Minecraft's Mth.sin reads a precomputed table, so results can differ
     * slightly.
     */
    public static float sin(float a) {
        return (float) Math.sin(a);
    }

    public static int floor(double v) {
        return (int) Math.floor(v);
    }

    public static float clamp(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static int clamp(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static float lerp(float t, float a, float b) {
        return a + t * (b - a);
    }

    public static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    private Mth() {
    }
}
