// Stand-in for Minecraft's EntityDataAccessor: the id and value type of one synched data slot.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id) {
}
