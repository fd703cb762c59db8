// Stand-in for Simple Voice Chat's Player: wraps a game player.
package de.maxhenkel.voicechat.api;

public interface Player extends Entity {
    Object getPlayer();
}
