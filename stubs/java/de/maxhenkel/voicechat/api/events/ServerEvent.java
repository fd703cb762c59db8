// Stand-in for Simple Voice Chat's ServerEvent: an event carrying the server API.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatServerApi;

public interface ServerEvent {
    VoicechatServerApi getVoicechat();
}
