// Stand-in for Xaero's MinimapElementGraphics: the minimap's drawing context over the GUI graphics.
package xaero.hud.minimap.element.render;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public class MinimapElementGraphics {
    private final GuiGraphicsExtractor graphics;

    public MinimapElementGraphics(GuiGraphicsExtractor graphics) {
        this.graphics = graphics;
    }

    public GuiGraphicsExtractor graphics() {
        return graphics;
    }
}
