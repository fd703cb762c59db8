/*
 * Holds the per-frame values MelneVanModel poses from: form and pacified flags, transformation,
 * head-snap and purification states with their progress values, plus skin, arm width and a
 * disguise state. The model clamps each progress value to 0..1.
 */
package com.melnevan.client.model;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;

public final class MelneVanRenderState extends HumanoidRenderState {
    public PlayerSkin skin = DefaultPlayerSkin.getDefaultSkin();
    public boolean slim;
    public boolean pacified;
    public boolean trueForm;
    public boolean transforming;
    public float transformationProgress;
    public boolean brokenHead;
    public float headSnapProgress;
    public boolean purifying;
    public boolean banished;
    public float purificationProgress;
    public EntityRenderState creatureDisguise;
}
