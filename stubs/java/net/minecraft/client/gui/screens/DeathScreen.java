// Stand-in for Minecraft's DeathScreen: shown while the local player is dead; its first exit button
// respawns (through the server's PlayerList), the second leaves to the title.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    private final boolean hardcore;
    private final List<Button> exitButtons = new ArrayList<>();

    public DeathScreen(boolean hardcore) {
        super(Component.literal(hardcore ? "Game over!" : "You Died!"));
        this.hardcore = hardcore;
    }

    @Override
    protected void init() {
        exitButtons.clear();
        // The buttons work at once; Minecraft's death screen keeps them disabled for its first
        // second.
        exitButtons.add(addRenderableWidget(Button.builder(
                Component.literal(hardcore ? "Spectate world" : "Respawn"),
                button -> minecraft.respawn()).bounds(width / 2 - 100, height / 4 + 72, 200, 20).build()));
        exitButtons.add(addRenderableWidget(Button.builder(
                Component.literal("Title screen"),
                button -> minecraft.gui.setScreen(null)).bounds(width / 2 - 100, height / 4 + 96, 200, 20).build()));
    }

    public List<Button> exitButtons() {
        return List.copyOf(exitButtons);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, width, height, 0x60500000, 0xA0803030);
        graphics.pose().pushMatrix();
        graphics.pose().scale(2.0F, 2.0F);
        // Only the title is drawn; the cause of death and score Minecraft shows are left out.
        graphics.centeredText(font, title, width / 2 / 2, 30, 0xFFFFFFFF);
        graphics.pose().popMatrix();
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
