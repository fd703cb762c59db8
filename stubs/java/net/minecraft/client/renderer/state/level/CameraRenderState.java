// Stand-in for Minecraft's CameraRenderState: the camera's position and angles for one frame.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
    public double x, y, z;
}
