// Stand-in for Simple Voice Chat's VoicechatServerStoppedEvent: the voice server has stopped.
package de.maxhenkel.voicechat.api.events;

public interface VoicechatServerStoppedEvent extends ServerEvent {
}
