// Stand-in for Minecraft's LocalPlayer: the client's own player; the stand-in Minecraft copies its
// position, rotation and health from the server player each tick.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    /** Asks the server to respawn this player (what the death screen's button does). */
    public void respawn() {
        minecraft.respawn();
    }
}
