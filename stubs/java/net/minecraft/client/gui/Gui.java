// Stand-in for Minecraft's Gui: the HUD (Fabric HUD elements, then the minimap) and the open screen.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.standin.Output;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Closes the current screen and opens this one (null: none, or the death screen while dead). */
    public void setScreen(Screen screen) {
        if (screen == null && minecraft.player != null && !minecraft.player.isAlive()) {
            screen = new DeathScreen(minecraft.isHardcore());
        }
        Screen old = minecraft.screen;
        minecraft.screen = screen;
        if (screen != null) {
            screen.init(minecraft, minecraft.guiWidth(), minecraft.guiHeight());
            Output.line("[client] screen " + screen.getTitle().getString());
        } else if (old != null) {
            Output.line("[client] screen closed");
        }
    }

    public void extractHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (minecraft.player == null) {
            return;
        }
        for (HudElement element : HudElementRegistry.elements().values()) {
            element.extractRenderState(graphics, deltaTracker);
        }
        minecraft.minimap().extract(minecraft, graphics);
    }
}
