// Stand-in for Minecraft's RenderTypes: factories for the entity render types the code uses.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return new RenderType(texture);
    }

    public static RenderType entityCutoutNoCull(Identifier texture) {
        return new RenderType(texture);
    }
}
