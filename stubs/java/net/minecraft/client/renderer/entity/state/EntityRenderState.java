// Stand-in for Minecraft's EntityRenderState: what one entity looks like in one frame.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    /** One patch of shadow under the entity, relative to its position. */
    public record ShadowPiece(double relativeX, double relativeY, double relativeZ, float radius) {
    }

    public EntityType<?> entityType;
    public double x, y, z;
    public float ageInTicks;
    public double distanceToCameraSq;
    public boolean isInvisible;
    public Component nameTag;
    public int lightCoords = 0xF000F0;
    public float shadowRadius;
    public final List<ShadowPiece> shadowPieces = new ArrayList<>();
}
