// Stand-in for Minecraft's DefaultPlayerSkin: the built-in skins (nine characters, slim and wide);
// get(UUID) picks one from the UUID's hash, always the same for the same UUID.
package net.minecraft.client.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final List<PlayerSkin> SKINS = new ArrayList<>();

    static {
        for (PlayerModelType model : new PlayerModelType[] {PlayerModelType.SLIM, PlayerModelType.WIDE}) {
            for (String name : NAMES) {
                SKINS.add(create(name, model));
            }
        }
    }

    private DefaultPlayerSkin() {
    }

    private static PlayerSkin create(String name, PlayerModelType model) {
        String folder = model == PlayerModelType.SLIM ? "slim" : "wide";
        Identifier id = Identifier.withDefaultNamespace("entity/player/" + folder + "/" + name);
        return PlayerSkin.insecure(new ClientAsset.ResourceTexture(id), model);
    }

    public static PlayerSkin getDefaultSkin() {
        return SKINS.get(NAMES.length + 6); // wide steve
    }

    public static PlayerSkin get(UUID uuid) {
        return SKINS.get(Math.floorMod(uuid.hashCode(), SKINS.size()));
    }
}
