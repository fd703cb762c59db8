// Stand-in for Minecraft's Items: the vanilla items the mod and stand-ins use.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Items {
    public static final Item AIR = register("air", new Item.Properties());
    /**
     * Properties here ignore stacksTo; Minecraft caps written books at 16.
     */
    public static final Item WRITTEN_BOOK = register("written_book", new Item.Properties().stacksTo(16));
    public static final Item STONE = register("stone", new Item.Properties());
    public static final Item LEAD = register("lead", new Item.Properties());

    private static Item register(String name, Item.Properties properties) {
        Item item = new Item(properties.setId(name));
        return Registry.register(BuiltInRegistries.ITEM, item.getId(), item);
    }

    private Items() {
    }
}
