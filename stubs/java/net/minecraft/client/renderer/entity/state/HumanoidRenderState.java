// Stand-in for Minecraft's HumanoidRenderState: the state humanoid models are posed from.
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends LivingEntityRenderState {
    public HumanoidRenderState() {
    }
}
