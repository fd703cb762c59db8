/*
 * Registers the rite items in the game's item registry when the class is first loaded, each under
 * a key in the mod's namespace. The chain runs from alloy to frame, crucifix and diagram, and the
 * crucifix is built from a private subclass that always renders an enchantment glint.
 * unlockRiteRecipes grants the four rite recipe keys to a player, and isCrucifix tests a stack
 * against the registered crucifix item. initialize has an empty body; calling it only forces the
 * class to load so the static fields register.
 */
package com.melnevan;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.Recipe;

public final class ModItems {
    public static final Item RITE_DIAGRAM = register("rite_diagram", Item::new,
        new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
    public static final Item UNFIRED_SACRED_ALLOY = register("unfired_sacred_alloy", Item::new,
        new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item CONSECRATED_ALLOY = register("consecrated_alloy", Item::new,
        new Item.Properties().rarity(Rarity.RARE));
    public static final Item CRUCIFIX_FRAME = register("crucifix_frame", Item::new,
        new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
    public static final Item CRUCIFIX = register("crucifix", HolyCrucifixItem::new,
        new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC));

    /**
     * The registry key is set on the properties before the factory builds the item, so the item is
     * constructed already knowing its id. The same key is then used for the registry entry.
     */
    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, MelneVan.id(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }

    public static boolean isCrucifix(ItemStack stack) {
        return stack.is(CRUCIFIX);
    }

    /**
     * Recipe keys reuse the item names in the mod namespace through recipeKey; a name with no
     * matching recipe gives the player nothing for that entry.
     */
    public static void unlockRiteRecipes(ServerPlayer player) {
        player.awardRecipesByKey(List.of(
            recipeKey("unfired_sacred_alloy"),
            recipeKey("consecrated_alloy"),
            recipeKey("crucifix_frame"),
            recipeKey("crucifix")
        ));
    }

    private static ResourceKey<Recipe<?>> recipeKey(String name) {
        return ResourceKey.create(Registries.RECIPE, MelneVan.id(name));
    }

    /**
     * Empty on purpose: the call triggers class loading, which runs the register calls in the
     * field initialisers.
     */
    public static void initialize() {}

    private static final class HolyCrucifixItem extends Item {
        private HolyCrucifixItem(Item.Properties properties) {
            super(properties);
        }

        @Override
        public boolean isFoil(ItemStack stack) {
            // Returns true for every crucifix stack, so the glint shows regardless of the stack's
            // components.
            return true;
        }
    }

    private ModItems() {}
}
