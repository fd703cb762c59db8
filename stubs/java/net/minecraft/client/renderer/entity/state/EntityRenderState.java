// Stand-in for Minecraft's EntityRenderState: what one entity looks like in one frame.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    /** One patch of shadow under the entity. */
    public record ShadowPiece() {
    }

    public EntityType<?> entityType;
    public double x, y, z;
    public float ageInTicks;
    public Component nameTag;
    public float shadowRadius;
    public final List<ShadowPiece> shadowPieces = new ArrayList<>();
}
