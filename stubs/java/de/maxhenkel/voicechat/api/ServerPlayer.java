// Stand-in for Simple Voice Chat's ServerPlayer: wraps a server-side player (what channel filters see).
package de.maxhenkel.voicechat.api;

public interface ServerPlayer extends Entity {
}
