// Stand-in for Minecraft's EntityDataSerializer: names the value type of a synched data slot.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
