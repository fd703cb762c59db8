// Stand-in for Minecraft's Packet: a message from server to client (here passed as an object).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
