// Stand-in for Minecraft's Item: an item kind with its id (stack size, rarity and fire resistance are accepted, not kept).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Item {
    private final ResourceKey<Item> key;

    public Item(Properties properties) {
        if (properties.id == null) throw new NullPointerException("Item id not set");
        this.key = properties.id;
    }

    /** Whether the stack is drawn with the enchantment glint. */
    public boolean isFoil(ItemStack stack) {
        return false;
    }

    public Identifier getId() {
        Identifier registered = BuiltInRegistries.ITEM.getKey(this);
        return registered != null ? registered : key.location();
    }

    @Override
    public String toString() {
        return getId().toString();
    }

    public static class Properties {
        private ResourceKey<Item> id;

        public Properties stacksTo(int size) {
            return this;
        }

        public Properties rarity(Rarity value) {
            return this;
        }

        public Properties fireResistant() {
            return this;
        }

        public Properties setId(ResourceKey<Item> key) {
            id = key;
            return this;
        }

        /** For vanilla items: sets the id from a bare name. */
        Properties setId(String name) {
            return setId(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name)));
        }
    }
}
