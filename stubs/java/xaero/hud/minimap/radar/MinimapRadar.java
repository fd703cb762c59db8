// Stand-in for Xaero's minimap radar: each frame asks the RadarIconManager for an icon for every
// entity within 64 blocks of the player and blits it on a 64x64 minimap in the top-right corner.
package xaero.hud.minimap.radar;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import xaero.common.icon.XaeroIcon;
import xaero.hud.minimap.element.render.MinimapElementGraphics;
import xaero.hud.minimap.radar.icon.RadarIconManager;

public class MinimapRadar {
    public record Entry(Entity entity, XaeroIcon icon) {
    }

    public static final double RANGE = 64.0;
    private final RadarIconManager iconManager = new RadarIconManager();
    private final RenderTarget framebuffer = new RenderTarget();
    private List<Entry> lastEntries = List.of();

    public RadarIconManager iconManager() {
        return iconManager;
    }

    public void extract(Minecraft minecraft, GuiGraphicsExtractor graphics) {
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }
        Entity player = minecraft.player;
        int left = graphics.guiWidth() - 70, top = 6;
        graphics.fill(left, top, left + 64, top + 64, 0x80000000);
        MinimapElementGraphics minimapGraphics = new MinimapElementGraphics();
        List<Entry> entries = new ArrayList<>();
        AABB area = player.getBoundingBox().inflate(RANGE);
        for (Entity entity : minecraft.level.getEntitiesOfClass(Entity.class, area)) {
            if (entity == player) {
                continue;
            }
            XaeroIcon icon = iconManager.get(entity, 1.0F, false, false, minimapGraphics, framebuffer);
            if (icon == null) {
                continue;
            }
            entries.add(new Entry(entity, icon));
            int x = left + 32 + (int) ((entity.getX() - player.getX()) / 2.0);
            int y = top + 32 + (int) ((entity.getZ() - player.getZ()) / 2.0);
            graphics.blit(RenderPipelines.GUI_TEXTURED, icon.texture(), x - 4, y - 4, 8, 8, 8, 8, 64, 64);
        }
        lastEntries = List.copyOf(entries);
    }

    /** The icons of the last frame, for tests. */
    public List<Entry> lastEntries() {
        return lastEntries;
    }
}
