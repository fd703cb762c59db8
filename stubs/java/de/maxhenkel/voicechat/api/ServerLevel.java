// Stand-in for Simple Voice Chat's ServerLevel: wraps a server level.
package de.maxhenkel.voicechat.api;

public interface ServerLevel {
    Object getServerLevel();
}
