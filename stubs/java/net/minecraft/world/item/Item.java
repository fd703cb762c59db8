// Stand-in for Minecraft's Item: an item kind with its id, stack size, rarity and fire resistance.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Item {
    private final ResourceKey<Item> key;
    private final int maxStackSize;
    private final Rarity rarity;
    private final boolean fireResistant;

    public Item(Properties properties) {
        if (properties.id == null) throw new NullPointerException("Item id not set");
        this.key = properties.id;
        this.maxStackSize = properties.maxStackSize;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public Rarity getRarity() {
        return rarity;
    }

    public boolean isFireResistant() {
        return fireResistant;
    }

    /** Whether the stack is drawn with the enchantment glint. */
    public boolean isFoil(ItemStack stack) {
        return false;
    }

    public Identifier getId() {
        Identifier registered = BuiltInRegistries.ITEM.getKey(this);
        return registered != null ? registered : key.location();
    }

    public Component getName() {
        return Component.literal(getId().getPath().replace('_', ' '));
    }

    @Override
    public String toString() {
        return getId().toString();
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private int maxStackSize = 64;
        private Rarity rarity = Rarity.COMMON;
        private boolean fireResistant;

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        public Properties rarity(Rarity value) {
            rarity = value;
            return this;
        }

        public Properties fireResistant() {
            fireResistant = true;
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
