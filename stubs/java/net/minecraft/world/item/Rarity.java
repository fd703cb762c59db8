// Stand-in for Minecraft's Rarity: an item's rarity (name colour).
package net.minecraft.world.item;

public enum Rarity {
    UNCOMMON, RARE, EPIC
}
