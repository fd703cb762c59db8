// Stand-in for Minecraft's PlayerInfo: a player listed on the client connection, with its skin
// (the profile's default skin unless one is set).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerInfo {
    private PlayerSkin skin;

    public PlayerInfo(GameProfile profile) {
        this.skin = DefaultPlayerSkin.get(profile.id());
    }

    public PlayerSkin getSkin() {
        return skin;
    }

    /** As if the skin server had answered with this skin. */
    public void setSkin(PlayerSkin skin) {
        this.skin = skin;
    }
}
