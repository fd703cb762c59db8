/*
 * Hands Mod Menu a factory that opens the settings screen, with the calling screen as its parent.
 */
package com.melnevan.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class MelneVanModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return MelneVanConfigScreen::new;
    }
}
