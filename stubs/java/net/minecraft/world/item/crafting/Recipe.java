// Stand-in for Minecraft's Recipe: only used as a registry key's type here.
package net.minecraft.world.item.crafting;

public interface Recipe<T> {
}
