// Stand-in for Xaero's RadarIconManager: makes (and caches) one radar icon per entity type, or per
// player skin for players; reset and resetResources drop the cache.
package xaero.hud.minimap.radar.icon;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import xaero.common.icon.XaeroIcon;
import xaero.hud.minimap.element.render.MinimapElementGraphics;

public class RadarIconManager {
    private final Map<String, XaeroIcon> icons = new HashMap<>();

    /**
     * Scale, the debug flags, graphics and framebuffer are ignored here, unlike Xaero's minimap,
     * which renders entity models into icons with them.
     */
    public XaeroIcon get(Entity entity, float scale, boolean debug, boolean debugEntityVariantIds,
                         MinimapElementGraphics graphics, RenderTarget framebuffer) {
        String key;
        Identifier texture;
        if (entity instanceof AbstractClientPlayer player) {
            key = "player:" + player.getUUID();
            texture = player.getSkin().body().texturePath();
        } else {
            Identifier id = EntityType.getKey(entity.getType());
            key = id.toString();
            texture = Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/entity/" + id.getPath() + ".png");
        }
        return icons.computeIfAbsent(key, k -> new XaeroIcon(k, texture));
    }

    public void reset() {
        icons.clear();
    }

    public void resetResources() {
        icons.clear();
    }
}
