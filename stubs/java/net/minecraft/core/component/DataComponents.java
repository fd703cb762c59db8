// Stand-in for Minecraft's DataComponents: the item component keys the mod uses.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.WrittenBookContent;

public final class DataComponents {
    public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT = new DataComponentType<>(Identifier.withDefaultNamespace("written_book_content"));
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>(Identifier.withDefaultNamespace("custom_name"));

    private DataComponents() {
    }
}
