// Stand-in for Minecraft's PlayerSkin: the body texture (plus optional cape and elytra) and arm model.
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;

public record PlayerSkin(ClientAsset.Texture body, PlayerModelType model) {
    public static PlayerSkin insecure(ClientAsset.Texture body, PlayerModelType model) {
        return new PlayerSkin(body, model);
    }
}
