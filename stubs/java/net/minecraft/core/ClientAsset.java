// Stand-in for Minecraft's ClientAsset: client resources by id; a texture also has its file path.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    interface Texture extends ClientAsset {
        Identifier texturePath();
    }

    /** A texture at textures/<id path>.png in the id's namespace. */
    record ResourceTexture(Identifier id, Identifier texturePath) implements Texture {
        public ResourceTexture(Identifier id) {
            this(id, Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/" + id.getPath() + ".png"));
        }
    }
}
